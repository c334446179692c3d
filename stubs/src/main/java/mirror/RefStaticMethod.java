// Stand-in for the mirror library's RefStaticMethod: a static method found by reflection; call gives null when it cannot run.
package mirror;

import java.lang.reflect.Method;

public class RefStaticMethod<T> {

    private Method method;

    public RefStaticMethod(String className, String name, Class<?>... parameterTypes) {
        try {
            method = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
