package binder.proxy.reflect;

import com.quaredex.sup.StringDecoder;

public class SwitchableClassLoader extends ClassLoader {
    private ClassLoader delegate;
    private boolean childFirst = false;

    public SwitchableClassLoader(ClassLoader delegate, boolean childFirst) {
        super(ClassLoader.getSystemClassLoader().getParent());
        this.delegate = delegate;
        this.childFirst = childFirst;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        if (childFirst || !name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return delegate.loadClass(name);
        }
        return super.loadClass(name, resolve);
    }

    public void setChildFirst(boolean childFirst) {
        this.childFirst = childFirst;
    }
}
