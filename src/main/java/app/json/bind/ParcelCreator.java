/*
 * Pairs a write and a read of one value type to and from an Android Parcel, given both its generic
 * and raw type.
 */
package app.json.bind;

import android.os.Parcel;

import java.lang.reflect.Type;

public interface ParcelCreator<T> {

    void writeTo(Parcel out, T object, Type type, Class<T> clazz) throws Exception;

    T readFrom(Parcel in, Type type, Class<T> clazz) throws Exception;
}
