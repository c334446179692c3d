package binder.proxy.base;

import android.os.IBinder;
import android.os.IInterface;

import com.quaredex.sup.StringDecoder;

import mirror.RefStaticMethod;

public abstract class BinderServiceProxy extends ProxyBase<BinderHolder> {

    protected String serviceName;

    public BinderServiceProxy(IInterface binder, String serviceName) {
        this(new BinderHolder(binder), serviceName);
    }

    private static IBinder lookupService(String serviceName) {
        return mirror.android.os.ServiceManager.getService.call(serviceName);
    }

    @Override
    public void install() throws Throwable {
        getBinder().replaceService(serviceName);
    }

    @Override
    public boolean isOtherBinderRegistered() {
        IBinder binder = mirror.android.os.ServiceManager.getService.call(serviceName);
        if (binder == null) {
            return false;
        } else {
            return getBinder() != binder;
        }
    }

    public BinderServiceProxy(RefStaticMethod<IInterface> asInterface, String serviceName) {
        this(new BinderHolder(asInterface, lookupService(serviceName)), serviceName);
    }

    public BinderServiceProxy(Class<?> stubClass, String serviceName) {
        this(new BinderHolder(stubClass, lookupService(serviceName)), serviceName);
    }

    public BinderServiceProxy(BinderHolder holder, String serviceName) {
        super(holder);


        if (holder.getBinder() == null) {
            StringDecoder.decode(new byte[]{}, new byte[]{});
            StringDecoder.decode(new byte[]{}, new byte[]{});

        }

        this.serviceName = serviceName;
    }

}
