/*
 * Wraps a binder together with the interface object obtained from it, and itself acts as an
 * IBinder. Every IBinder call is forwarded to the wrapped binder except queryLocalInterface, which
 * always answers the held interface. The three constructors differ only in how that interface is
 * obtained: directly from the service, through a mirror static method, or by reflection on a Stub
 * class. replaceService puts the wrapper in the process's service manager cache, so lookups there
 * by name then reach the held interface through it.
 */
package binder.proxy.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.Map;

import mirror.RefStaticMethod;

public class BinderHolder implements IBinder {

    private final IBinder binder;
    private final IInterface service;

    public BinderHolder(IInterface service) {
        this.service = service;
        // The binder is taken from the service itself, so both fields describe the same object.
        this.binder = service.asBinder();
    }

    public BinderHolder(RefStaticMethod<IInterface> asInterface, IBinder binder) {
        this.binder = binder;
        // The mirror method gets the binder as its only argument, and its result becomes the
        // interface answered locally.
        this.service = asInterface.call(binder);
    }

    // stubClass: the service's Stub, whose static asInterface(IBinder) gives its interface
    public BinderHolder(Class<?> stubClass, IBinder binder) {
        this.binder = binder;
        try {
            // The method is invoked with a null receiver because asInterface is static. A missing
            // method or a failed call becomes an IllegalArgumentException, so this constructor
            // throws an unchecked exception.
            this.service = (IInterface) stubClass.getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public IBinder getBinder() {
        return binder;
    }

    // Puts this binder in android.os.ServiceManager's cache, so getService(name) answers it.
    public void replaceService(String name) throws Exception {
        Field cache = Class.forName("android.os.ServiceManager").getDeclaredField("sCache");
        // The cache field is read through reflection with access checks turned off. A failure to
        // find or read it propagates from this method as an exception.
        cache.setAccessible(true);
        ((Map<String, IBinder>) cache.get(null)).put(name, this);
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return binder.getInterfaceDescriptor();
    }

    @Override
    public boolean pingBinder() {
        return binder.pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        return binder.isBinderAlive();
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // The descriptor is ignored. Any query answers the held interface, so a local caller gets
        // that object and not a proxy over the binder.
        return service;
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dump(fd, args);
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dumpAsync(fd, args);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                             ShellCallback callback, ResultReceiver resultReceiver) throws RemoteException {
        binder.shellCommand(in, out, err, args, callback, resultReceiver);
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return binder.transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        binder.linkToDeath(recipient, flags);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return binder.unlinkToDeath(recipient, flags);
    }
}
