/*
 * Reads a reflected method's lookup name and its parameter and return types once, so callers can
 * use public fields instead of querying reflection again. The name comes from a Named annotation
 * when one is present, else from the method's own name.
 */
package app.json.bind;

import org.apache.commons.lang3.ClassUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class MethodEntry {
    public Method method;
    public String name;
    public Type[] paramTypes;
    public Class[] paramClasses;
    // boxed: a void method answers Void.class, an int method Integer.class
    public Type returnType;
    public Class returnClass;

    public MethodEntry(Method method) {
        this.method = method;
        Named named = method.getAnnotation(Named.class);
        this.name = named != null ? named.value() : method.getName();
        this.paramTypes = method.getGenericParameterTypes();
        this.paramClasses = method.getParameterTypes();
        Class<?> raw = method.getReturnType();
        this.returnClass = raw == void.class ? Void.class : ClassUtils.primitiveToWrapper(raw);
        // A primitive return uses the boxed class as its Type too, so both fields agree; e.g. an
        // int method gets Integer.class for each.
        this.returnType = raw.isPrimitive() ? returnClass : method.getGenericReturnType();
    }
}
