// Stand-in for the mirror library's view of android.os.ServiceManager.
package mirror.android.os;

import android.os.IBinder;

import mirror.RefStaticMethod;

public class ServiceManager {

    public static RefStaticMethod<IBinder> getService = new RefStaticMethod<>("android.os.ServiceManager", "getService", String.class);
}
