/*
 * Abstract service hook that keeps one object given at construction and hands it back unchanged.
 */
package binder.proxy.base;

public abstract class ProxyBase<T> implements ServiceHook {

    private final T binder;

    public ProxyBase(T binder) {
        this.binder = binder;
    }

    public T getBinder() {
        return binder;
    }
}
