/*
 * Robolectric tests for ReflectHelper's member access, this package's class loaders and
 * BinderServiceProxy. Base and Sub supply private, static and inherited members and overloaded
 * constructors to reach. Hook exposes BinderServiceProxy's constructors, which take an IInterface,
 * a Class or a RefStaticMethod together with a service name. The expected values are traced
 * through these classes.
 */
package binder.proxy.reflect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import binder.proxy.base.BinderServiceProxy;
import com.quaredex.sup.MainApp;
import de.robv.android.xposed.XposedHelpers;
import mirror.RefStaticMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static binder.proxy.reflect.ReflectHelper.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReflectHelperTest {

    public static class Base<T> {
        private int secret = 1;
        private static String tag = "a";

        private String hidden(String s, int n) { return s + n; }
    }

    public static class Sub extends Base<String> {
        public int made;

        public Sub(Object o) { made = 1; }
        public Sub(int i) { made = 2; }
        public Sub(String s) { throw new IllegalStateException(s); }
        static int twice(int n) { return 2 * n; }
    }

    static class Hook extends BinderServiceProxy {
        Hook(IInterface i, String n) { super(i, n); }
        Hook(Class<?> c, String n) { super(c, n); }
        Hook(RefStaticMethod<IInterface> r, String n) { super(r, n); }
    }

    @Test
    public void reachesMembers() {
        Sub sub = new Sub(0);
        String base = Base.class.getName();
        // Calls the package-private static twice by class name: 2 * 4 = 8.
        assertEquals(8, callStaticMethod(Sub.class.getName(), "twice", 4));
        assertEquals("x3", callMethod(sub, "hidden", "x", 3));
        // Arguments in an order that matches no signature give null instead of an exception.
        assertNull(callMethod(sub, "hidden", 3, "x"));
        // With explicit parameter types, it reaches the private method declared in Base through a
        // Sub instance: "y" + 1.
        assertEquals("y1", invokeMethodOf(null, base, "hidden", sub, new Class[]{String.class, int.class}, "y", 1));
        // Replacing a field returns its old value. secret starts at 1 and becomes 5; the next
        // replacement returns that 5 and stores 7.
        assertEquals(1, replaceField(sub, "secret", 5));
        assertEquals(5, getInstanceField(sub, "secret"));
        assertEquals(5, replaceFieldOf(Base.class, sub, "secret", 7));
        assertEquals("a", replaceStaticField(base, null, "tag", "b"));
        assertEquals("b", getStaticField(base, "tag"));
        assertEquals("b", getFieldOf(null, base, "tag", null));
        // Sub extends Base<String>, so the type argument is String. A plain Base has no
        // parameterized superclass, which gives Object.
        assertEquals(String.class, getSuperTypeArgClass(sub));
        assertEquals(Object.class, getSuperTypeArgClass(new Base<>()));
        // An int picks Sub(int), so made is 2. A Long matches no primitive overload and falls to
        // Sub(Object), so made is 1.
        assertEquals(2, ((Sub) newInstance(Sub.class, 5)).made);
        assertEquals(1, ((Sub) newInstance(Sub.class, 5L)).made);
        // A constructor that throws is wrapped in InvocationTargetError, with the original
        // exception as the cause.
        Throwable e = assertThrows(XposedHelpers.InvocationTargetError.class, () -> newInstance(Sub.class, "boom"));
        assertEquals("boom", e.getCause().getMessage());
        // Asking for a constructor that does not exist throws NoSuchMethodError.
        assertThrows(NoSuchMethodError.class, () -> findConstructor(Sub.class, int.class, int.class));
    }

    @Test
    public void classLoaders() throws Exception {
        ClassLoader app = getClass().getClassLoader();
        String mainApp = MainApp.class.getName();
        // Has no parent and knows only MainApp's name, which it answers with Sub, so the tests can
        // see which loader answered.
        ClassLoader client = new ClassLoader(null) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals(mainApp)) return Sub.class;
                throw new ClassNotFoundException(name);
            }
        };
        PluginClassLoader plugin = new PluginClassLoader(app, client);
        // The client's answer wins for a name it knows. Names it rejects fall back to the app
        // loader, and names neither loader knows throw ClassNotFoundException.
        assertSame(Sub.class, plugin.loadClass(mainApp));
        assertSame(Base.class, plugin.loadClass(Base.class.getName()));
        assertThrows(ClassNotFoundException.class, () -> plugin.loadClass("no.Such"));
        assertSame(MainApp.class, new PluginClassLoader(null, null).loadClass(mainApp));

        SwitchableClassLoader switchable = new SwitchableClassLoader(client, false);
        switchable.setChildFirst(true);
        // After setChildFirst(true), MainApp's name resolves to the client's Sub.
        assertSame(Sub.class, switchable.loadClass(mainApp));
        assertSame(String.class, new HostClassLoader(app).loadClass("java.lang.String"));
    }

    @Test
    public void binderServiceProxy() throws Throwable {
        // Fetches the power service binder through the mirror of ServiceManager, then its local
        // interface object.
        IBinder power = mirror.android.os.ServiceManager.getService.call("power");
        IInterface service = power.queryLocalInterface("android.os.IPowerManager");
        Hook byClass = new Hook(Class.forName("android.os.IPowerManager$Stub"), "power");
        Hook byRef = new Hook(new RefStaticMethod<>("android.os.IPowerManager$Stub", "asInterface", IBinder.class), "power");
        for (Hook h : new Hook[]{byClass, byRef}) {
            // Whichever constructor built the proxy, its binder wraps the original binder and
            // returns the original service for any descriptor, including null.
            assertSame(power, h.getBinder().getBinder());
            assertSame(service, h.getBinder().queryLocalInterface(null));
            assertTrue(h.isOtherBinderRegistered());
        }
        byClass.install();
        // install puts the proxy's binder into ServiceManager's sCache under power.
        assertSame(byClass.getBinder(), ((Map<?, ?>) getStaticField("android.os.ServiceManager", "sCache")).get("power"));

        Binder own = new Binder();
        // The lambda is an IInterface whose asBinder returns own. No service is registered under
        // t4.none, so no other binder is found.
        Hook local = new Hook(() -> own, "t4.none");
        assertSame(own, local.getBinder().getBinder());
        assertFalse(local.isOtherBinderRegistered());
    }
}
