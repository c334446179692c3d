/*
 * Exposes an object as an Android Binder that answers calls by reflection. of creates at most one
 * stub per target and caches it, keyed weakly on the target; the stub's descriptor is the
 * MemberIndex name of the given class. A caller sends the method name, then each argument in
 * parameter order. onTransact reads these with ParcelRegistry creators, invokes the method on the
 * target, and writes either no exception plus the result, or the exception.
 */
package app.json.bind;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.WeakHashMap;

public class RemoteStub extends Binder implements IInterface {
  private final Object target;
  private final MemberIndex index;
  // the stub holds its target, so the map holds the stub weakly: else no key is ever cleared
  private static final WeakHashMap<Object, WeakReference<RemoteStub>> stubs =
    new WeakHashMap<Object, WeakReference<RemoteStub>>();

  private RemoteStub(Object target, Class<?> clazz) {
    this.target = target;
    this.index = new MemberIndex(clazz, false);
    // Registers this stub as the local interface for the descriptor, so queryLocalInterface with
    // that name in the same process returns it.
    attachInterface(this, index.name());
  }

  /**
   * When a stub already exists for the target, it is returned as it is and the clazz argument goes
   * unused.
   */
  public static Binder of(Object target, Class<?> clazz) {
    if (target == null) {
      return null;
    }
    synchronized (stubs) {
      RemoteStub remoteStub = (RemoteStub) lookup(target);
      if (remoteStub == null) {
        remoteStub = new RemoteStub(target, clazz);
        stubs.put(target, new WeakReference<RemoteStub>(remoteStub));
      }
      return remoteStub;
    }
  }

  public static Binder lookup(Object target) {
    synchronized (stubs) {
      WeakReference<RemoteStub> ref = stubs.get(target);
      return ref == null ? null : ref.get();
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION: {
        reply.writeString(index.name());
        return true;
      }
      // method call: method name followed by its arguments
      case FIRST_CALL_TRANSACTION: {
        String methodName = data.readString();
        MethodEntry method = index.method(methodName);
        // An unknown method name falls through to Binder's default handling.
        if (method == null) {
          return super.onTransact(code, data, reply, flags);
        }
        try {

          Object[] args = new Object[method.paramTypes.length];
          for (int i = 0; i < method.paramTypes.length; i++) {
            args[i] = ParcelRegistry.creatorFor(method.paramClasses[i]).readFrom(data, method.paramTypes[i],
                  method.paramClasses[i]);
          }
          Object ret = method.method.invoke(target, args);
          reply.writeNoException();
          if (method.returnType != Void.class) {
            ParcelRegistry.creatorFor(method.returnClass).writeTo(reply, ret, method.returnType, method.returnClass);
          }
        } catch (InvocationTargetException e) {
          // the target's own exception, as the caller's readException() knows it
          reply.writeException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
        } catch (Exception e) {
          // Failures while reading arguments or invoking are sent back to the caller as the
          // exception itself.
          reply.writeException(e);
        }
        return true;
      }
      default:
        return false;
    }
  }
}
