// Stand-in for a repackaged commons-lang3 MemberUtils (package-private there): ranks two parameter lists against actual argument types.
package external.org.apache.commons.lang3.reflect;

import org.apache.commons.lang3.ClassUtils;

public class MemberUtils {

    private static final Class<?>[] PRIMITIVE_ORDER = {byte.class, short.class, char.class, int.class, long.class, float.class, double.class};

    // < 0 when left fits actual better than right, > 0 when right fits better
    public static int compareParameterTypes(Class<?>[] left, Class<?>[] right, Class<?>[] actual) {
        return Float.compare(totalCost(actual, left), totalCost(actual, right));
    }

    private static float totalCost(Class<?>[] src, Class<?>[] dest) {
        float cost = 0;
        for (int i = 0; i < src.length; i++) cost += cost(src[i], dest[i]);
        return cost;
    }

    private static float cost(Class<?> src, Class<?> dest) {
        float cost = 0;
        if (dest.isPrimitive()) {
            if (!src.isPrimitive()) {
                cost += 0.1f;
                src = ClassUtils.wrapperToPrimitive(src);
            }
            for (int i = 0; src != dest && i < PRIMITIVE_ORDER.length; i++) {
                if (src == PRIMITIVE_ORDER[i]) {
                    cost += 0.1f;
                    if (i < PRIMITIVE_ORDER.length - 1) src = PRIMITIVE_ORDER[i + 1];
                }
            }
            return cost;
        }
        while (src != null && !dest.equals(src)) {
            if (dest.isInterface() && ClassUtils.isAssignable(src, dest)) {
                cost += 0.25f;
                break;
            }
            cost++;
            src = src.getSuperclass();
        }
        if (src == null) cost += 1.5f;
        return cost;
    }
}
