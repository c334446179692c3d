package binder.proxy.reflect;

import com.quaredex.sup.StringDecoder;

public class HostClassLoader extends ClassLoader {
    private ClassLoader hostLoader;

    public HostClassLoader(ClassLoader hostLoader) {
        super(ClassLoader.getSystemClassLoader().getParent());
        this.hostLoader = hostLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        if (name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return hostLoader.loadClass(name);
        }
        return super.loadClass(name, resolve);
    }
}
