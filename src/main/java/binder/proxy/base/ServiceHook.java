package binder.proxy.base;

public interface ServiceHook {

    public void install() throws Throwable;

    public boolean isOtherBinderRegistered();


}
