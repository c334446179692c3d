package binder.proxy.reflect;

import com.aimline.pro.client.PClient;

public class PluginClassLoader extends ClassLoader {

    private ClassLoader fallbackLoader;

    public PluginClassLoader(ClassLoader parent, ClassLoader fallbackLoader) {
        super(parent);
        this.fallbackLoader = fallbackLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Try the client's class loader first
        Class<?> cls = null;
        try {
            if (fallbackLoader == null) {
                fallbackLoader = PClient.getInstance().getContext().getClassLoader();
            }
            cls = fallbackLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            // Ignore
        }

        // Otherwise, use the default parent delegation
        if (cls == null) {
            cls = super.loadClass(name, resolve);
        }

        if (cls == null) {
            throw new ClassNotFoundException();
        }

        return cls;
    }

}
