/*
 * Robolectric tests for RemoteStub, which exposes an object's public methods through a Binder. A
 * call is encoded as the method name, then each argument written by ParcelRegistry's creator for
 * its parameter type, and sent with transaction code 1. The reply holds an exception header, read
 * with readException, followed by the return value. The tests cover stub reuse, the descriptor
 * from @Named, renamed methods, void returns, bad arguments, thrown errors, nested generic maps,
 * and that a stub lets its target be collected.
 */
package app.json.bind;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RemoteStubTest {

    @Named("svc")
    public static class Svc {
        int pings;

        public Map<String, File> place(Map<String, Integer> sizes, File dir, String name, long extra) {
            return Collections.singletonMap(name, new File(dir, name + (sizes.get(name) + extra)));
        }

        @Named("count")
        public int size(Map<String, Integer> m, int add) { return m.size() + add; }

        public void ping() { pings++; }

        public void fail(String why) { throw new IllegalStateException(why); }

        public int deep(Map<String, Map<String, Integer>> m, Map raw) { return m.get("a").get("b") + raw.size(); }
    }

    /**
     * handled is the expected result of transact. Arguments are written with the method's generic
     * parameter types, so nested maps carry their element types.
     */
    private static Parcel send(Binder b, String name, Method m, boolean handled, Object... args) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeString(name);
        for (int i = 0; i < args.length; i++) {
            Class c = m.getParameterTypes()[i];
            ParcelRegistry.creatorFor(c).writeTo(data, args[i], m.getGenericParameterTypes()[i], c);
        }
        assertEquals(handled, b.transact(1, data, reply, 0));
        return reply;
    }

    private static Method method(String name) {
        for (Method m : Svc.class.getMethods()) if (m.getName().equals(name)) return m;
        return null;
    }

    @Test
    public void callsThroughParcel() throws Exception {
        Svc svc = new Svc();
        Binder b = RemoteStub.of(svc, Svc.class);
        // of returns the same Binder for the same target, and lookup finds that Binder again from
        // the target alone.
        assertSame(b, RemoteStub.of(svc, Svc.class));
        assertSame(b, RemoteStub.lookup(svc));
        Method m = method("place");
        Parcel reply = send(b, "place", m, true, Collections.singletonMap("a", 2), new File("/tmp"), "a", 5L);
        reply.readException();
        // Worked through place: sizes {a: 2} plus extra 5 gives the name a7 under /tmp.
        assertEquals(Collections.singletonMap("a", new File("/tmp/a7")),
                ParcelRegistry.creatorFor(Map.class).readFrom(reply, m.getGenericReturnType(), Map.class));
    }

    @Test
    public void namesVoidAndErrors() throws Exception {
        Svc svc = new Svc();
        Binder b = RemoteStub.of(svc, Svc.class);
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        assertTrue(b.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("svc", reply.readString());

        Method size = method("size");
        reply = send(b, "count", size, true, Collections.singletonMap("k", 1), 2);
        reply.readException();
        assertEquals((Object) 3, ParcelRegistry.creatorFor(int.class).readFrom(reply, int.class, int.class));
        send(b, "size", size, false, Collections.emptyMap(), 0);

        reply = send(b, "ping", method("ping"), true);
        reply.readException();
        // A void method writes only the exception header, so nothing remains after readException.
        assertEquals(0, reply.dataAvail());
        assertEquals(1, svc.pings);

        // A null passed for the int parameter comes back as IllegalArgumentException, which
        // readException rethrows.
        reply = send(b, "count", size, true, Collections.emptyMap(), null);
        assertThrows(IllegalArgumentException.class, reply::readException);

        reply = send(b, "fail", method("fail"), true, "no");
        // An exception thrown by the target travels back in the reply, keeping its type and
        // message.
        assertEquals("no", assertThrows(IllegalStateException.class, reply::readException).getMessage());

        Method deep = method("deep");
        reply = send(b, "deep", deep, true, Collections.singletonMap("a", Collections.singletonMap("b", 4)),
                Collections.singletonMap("c", "d"));
        reply.readException();
        // deep returns 4 from the nested map plus 1 for the single entry in the raw Map, which
        // gives 5.
        assertEquals((Object) 5, ParcelRegistry.creatorFor(int.class).readFrom(reply, int.class, int.class));
    }

    @Test
    public void stubsDoNotKeepTheirTargets() throws Exception {
        Svc svc = new Svc();
        RemoteStub.of(svc, Svc.class);
        WeakReference<Svc> ref = new WeakReference<>(svc);
        svc = null;
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
    }
}
