/*
 * Picks the Parcel codec for a class. Strings, booleans and the number types share one codec built
 * on Parcel's typed values. Maps and files each get their own creator, and any other class gets
 * null.
 */
package app.json.bind;

import android.os.Parcel;

import org.apache.commons.lang3.ClassUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ParcelRegistry {

    private static final Set<Class<?>> valueTypes = new HashSet<>(Arrays.asList(String.class, Boolean.class,
            Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class));

    // strings, numbers and booleans go through Parcel's typed values, so nulls and boxes survive
    private static final ParcelCreator<Object> valueCreator = new ParcelCreator<Object>() {
        @Override
        public void writeTo(Parcel out, Object object, Type type, Class<Object> clazz) {
            out.writeValue(object);
        }

        @Override
        public Object readFrom(Parcel in, Type type, Class<Object> clazz) {
            return in.readValue(ParcelRegistry.class.getClassLoader());
        }
    };
    private static final ParcelCreator<?> mapCreator = new MapParcelCreator();
    private static final ParcelCreator<?> fileCreator = new FileParcelCreator();

    public static <T> ParcelCreator<T> creatorFor(Class<T> clazz) {
        // The class is boxed first, so int.class and Integer.class both find the value codec,
        // while a char or an unlisted class falls through.
        if (valueTypes.contains(ClassUtils.primitiveToWrapper(clazz))) {
            return (ParcelCreator<T>) valueCreator;
        }
        // The checks use isAssignableFrom, so any Map or File subclass also matches.
        if (Map.class.isAssignableFrom(clazz)) {
            return (ParcelCreator<T>) mapCreator;
        }
        if (File.class.isAssignableFrom(clazz)) {
            return (ParcelCreator<T>) fileCreator;
        }
        // Callers must handle null for a class that has no codec.
        return null;
    }
}
