package binder.proxy.reflect;

import android.text.TextUtils;

import com.quaredex.sup.StringDecoder;

import de.robv.android.xposed.XposedHelpers;

import external.org.apache.commons.lang3.ClassUtils;
import external.org.apache.commons.lang3.reflect.MemberUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

@SuppressWarnings("unchecked")
public class ReflectHelper {

    private static final int SYNTHETIC_FLAG = 0x1000;

    private static final int FINAL_FLAG = Modifier.FINAL;
    private static final int SYNTHETIC_FINAL_FLAG = SYNTHETIC_FLAG | FINAL_FLAG;

    /**
     * 调用静态方法
     *
     * @param className  类的完整名称
     * @param methodName 方法名
     * @param args       参数
     * @return 方法的返回值
     */
    public static Object callStaticMethod(String className, String methodName,
                                          Object... args) {
        return invokeMethod(className, null, methodName, args);
    }

    /**
     * 调用method
     *
     * @param object     对象
     * @param methodName 方法名
     * @param args       参数
     * @return 方法的返回值
     */
    public static Object callMethod(Object object, String methodName,
                                    Object... args) {
        return invokeMethod(null, object, methodName, args);
    }

    /**
     * 读取静态属性
     *
     * @param className 类全称
     * @param name      字段名
     * @return 属性值
     */
    public static Object getStaticField(String className, String name) {
        return readField(className, null, name);
    }

    /**
     * 读取实例属性
     *
     * @param object 实例
     * @param name   字段名
     * @return 属性值
     */
    public static Object getInstanceField(Object object, String name) {
        return readField(null, object, name);
    }

    /**
     * 替换静态属性
     *
     * @param className 类的完整名称
     * @param object    字段所属的对象
     * @param name      字段名称
     * @param newValue  新的值
     * @return 返回值
     */
    public static Object replaceStaticField(String className, Object object,
                                            String name, Object newValue) {
        try {
            Class<?> cls = Class.forName(className);
            Field fld = findDeclaredField(cls, name);
            if (fld == null) {
                return null;
            }
            fld.setAccessible(true);
            Object oldValue = fld.get(object);
            fld.set(object, newValue);
            return oldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建类型对象
     *
     * @param args 参数
     * @return 类型集合
     */
    public static Class<?>[] argTypes(Object... args) {
        Class<?>[] ret = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++)
            ret[i] = (args[i] != null) ? args[i].getClass() : null;
        return ret;
    }

    /**
     * 调用目标方法
     *
     * @param clazz     类，为null时按className加载
     * @param className 类的完整名称
     * @param method    方法名
     * @param object    对象
     * @param classes   参数类型
     * @param args      参数
     * @return 方法的返回值
     */
    public static Object invokeMethodOf(Class<?> clazz, String className, String method, Object object, Class[] classes, Object... args) {
        try {
            Class<?> cls = (clazz == null) ? Class.forName(className) : clazz;
            Method func = cls.getDeclaredMethod(method, classes);
            func.setAccessible(true);
            return func.invoke(object, args);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 调用对象方法
     *
     * @param className  类的完整名称
     * @param object     对象
     * @param methodName 方法名
     * @param args       参数
     * @return 方法的返回值
     */
    private static Object invokeMethod(String className, Object object,
                                       String methodName, Object... args) {
        Class<?> cls = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            if (object != null)
                cls = object.getClass();
        }
        if (cls == null)
            return null;
        Method method = null;
        try {
            method = findMethod(cls, methodName, args);
            if (method == null)
                return null;
            method.setAccessible(true);
            return method.invoke(object, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找method
     *
     * @param clazz      类
     * @param methodName 方法名
     * @param args       参数类型
     * @return 返回值
     */
    private static Method findMethod(Class<?> clazz, String methodName,
                                     Object... args) {
        Method[] methods = clazz.getMethods();
        Method method = null;
        for (Method m : methods) {
            if (isMatchingMethod(m, methodName, args)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            method = findDeclaredMethod(clazz, methodName, args);
        }
        return method;
    }

    /**
     * 获取父类泛型
     *
     * @param o 对象
     * @return 泛型
     */
    public static Class<?> getSuperTypeArgClass(Object o) {
        Type type = o.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            Type arg = params[0];
            // a generic argument stands for its raw class, a type variable for its bound
            while (!(arg instanceof Class)) {
                arg = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType()
                        : ((TypeVariable<?>) arg).getBounds()[0];
            }
            return (Class<?>) arg;
        } else {
            return (Class<?>) type;
        }
    }

    /**
     * 获取父类泛型参数类型，父类不带泛型时抛出异常
     *
     * @param o 对象
     * @return 泛型类型
     */
    public static Type getSuperTypeArgType(Object o) {
        Type type = o.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    /**
     * 替换实例属性
     *
     * @param object   实例
     * @param name     字段名
     * @param newValue 新值
     * @return 返回值
     */
    public static Object replaceField(Object object, String name,
                                      Object newValue) {
        try {
            Class<?> cls = object.getClass();
            Field fld = findDeclaredField(cls, name);
            if (fld == null) {
                return null;
            }
            fld.setAccessible(true);
            Object oldValue = fld.get(object);
            fld.set(object, newValue);
            return oldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取构造函数
     *
     * @param clazz 类
     * @param args  参数
     * @return 构造函数
     */
    public static Constructor<?> getConstructor(Class<?> clazz, Object... args) {
        return ReflectHelper.findConstructor(clazz, ReflectHelper.argTypes(args));
    }

    /**
     * 使用构造函数构建实例
     *
     * @param clazz 类
     * @param args  参数
     * @return 类的实例
     */
    public static Object newInstance(Class<?> clazz, Object... args) {
        try {
            return getConstructor(clazz, args).newInstance(args);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new XposedHelpers.InvocationTargetError(e.getCause());
        } catch (InstantiationException e) {
            throw new InstantiationError(e.getMessage());
        }
    }

    /**
     * 构建构造函数的签名
     *
     * @param types 参数集合
     * @return 签名
     */
    private static String buildSignature(Class<?>... types) {
        StringBuilder sb = new StringBuilder(StringDecoder.decode(new byte[]{}, new byte[]{}));
        boolean first = true;
        for (Class<?> type : types) {
            if (first) {
                first = false;
            } else {
                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            if (type != null)
                sb.append(type.getCanonicalName());
            else
                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return sb.toString();
    }

    public static Constructor<?> getConstructorStrict(Class<?> clazz,
                                                      Class<?>... types) {
        String signature = clazz.getName() + buildSignature(types) + StringDecoder.decode(new byte[]{}, new byte[]{});
        try {
            Constructor<?> ctor = clazz.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            return ctor;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(signature);
        }
    }

    private static Field findDeclaredField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            if (clazz.equals(Object.class)) {
                e.printStackTrace();
                return null;
            } else {
                return findDeclaredField(clazz.getSuperclass(), name);
            }
        }
    }

    private static Method findDeclaredMethod(Class<?> clazz, String methodName,
                                              Object... args) {
        Method[] methods = clazz.getDeclaredMethods();
        Method method = null;
        for (Method m : methods) {
            if (isMatchingMethod(m, methodName, args)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            if (clazz.equals(Object.class)) {
                return null;
            }
            return findDeclaredMethod(clazz.getSuperclass(), methodName, args);
        }
        return method;
    }

    /**
     * 内部方法，判断method是否匹配
     *
     * @param method     method
     * @param methodName 方法名
     * @param args       参数
     * @return 是否匹配
     */
    private static boolean isMatchingMethod(Method method, String methodName,
                                            Object... args) {
        if (!methodName.equals(method.getName())) {
            return false;
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        if (args == null || args.length == 0) {
            if (parameterTypes == null || parameterTypes.length == 0) {
                return true;
            }
            return false;
        }
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Object object = args[i];
            Class<?> parameterType = parameterTypes[i];
            if (object != null && !parameterType.isPrimitive()
                    && !parameterType.isInstance(object)) {
                return false;
            }
        }
        return true;
    }

    private static Object readField(String className, Object object, String name) {
        Class<?> cls = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            if (object != null)
                cls = object.getClass();
        }
        if (cls == null)
            return null;

        Field fld = null;
        try {
            fld = findDeclaredField(cls, name);
            if (fld == null) {
                return null;
            }
            fld.setAccessible(true);
            return fld.get(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object replaceFieldOf(Class<?> clazz, Object object,
                                        String name, Object newValue) {
        try {
            Field fld = findDeclaredField(clazz, name);
            if (fld == null) {
                return null;
            }
            fld.setAccessible(true);
            Object oldValue = fld.get(object);
            fld.set(object, newValue);
            return oldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object getFieldOf(Class<?> clazz, String className,
                                    String fieldName, Object object) {
        try {
            Class<?> cls = (clazz != null) ? clazz : Class.forName(className);
            Field fld = cls.getDeclaredField(fieldName);
            if (fld == null) {
                return null;
            }
            fld.setAccessible(true);
            return fld.get(object);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static <T> T getFieldValue(final Object object) {

        return getFieldValueDeep(object, null);
    }

    private static <T> T getFieldValueDeep(final Object object,
                                           String primaryName) {
        final Class<?> clazz = object.getClass();
        if (primaryName == null || primaryName.isEmpty()) {
            primaryName = StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        final Field field;
        try {
            field = clazz.getDeclaredField(primaryName);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }

        field.setAccessible(true);

        if (isSyntheticFinal(field.getModifiers())) {
            try {
                return (T) field.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Not synthetic and final: try the name with the suffix appended
        primaryName = primaryName + StringDecoder.decode(new byte[]{}, new byte[]{});
        return getFieldValueDeep(object, primaryName);
    }

    private static boolean isSyntheticFinal(final int flags) {
        return (flags & SYNTHETIC_FINAL_FLAG) == SYNTHETIC_FINAL_FLAG;
    }

    /**
     * Find the best matching constructor for the given parameter types
     *
     * @param clazz          where to find the constructor
     * @param parameterTypes parameter types
     * @return the constructor
     */
    public static Constructor<?> findConstructor(Class<?> clazz,
                                                 Class<?>... parameterTypes) {
        String signature = clazz.getName() + buildSignature(parameterTypes) + StringDecoder.decode(new byte[]{}, new byte[]{});

        try {
            return getConstructorStrict(clazz, parameterTypes);
        } catch (NoSuchMethodError e) {
            // Expected
        }

        Constructor<?> bestMatch = null;
        for (Constructor<?> ctor : clazz.getDeclaredConstructors()) {
            Class<?>[] thisTypes = ctor.getParameterTypes();
            if (ClassUtils.isAssignable(parameterTypes, thisTypes,
                    true)) {
                if (bestMatch != null) {
                    if (MemberUtils.compareParameterTypes(ctor.getParameterTypes(),
                            bestMatch.getParameterTypes(), parameterTypes) < 0)
                        bestMatch = ctor;
                } else {
                    bestMatch = ctor;
                }
            }
        }
        if (bestMatch != null) {
            bestMatch.setAccessible(true);
            return bestMatch;
        }

        throw new NoSuchMethodError(signature);
    }


}
