// Stand-in for a repackaged commons-lang3 ClassUtils: hands on to org.apache.commons.lang3.ClassUtils.
package external.org.apache.commons.lang3;

public class ClassUtils {

    public static boolean isAssignable(Class<?>[] classArray, Class<?>[] toClassArray, boolean autoboxing) {
        return org.apache.commons.lang3.ClassUtils.isAssignable(classArray, toClassArray, autoboxing);
    }
}
