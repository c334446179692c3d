package binder.proxy.base;

public interface ServiceHook {

    public void remove() throws Throwable;

    public boolean isHooked();


}
