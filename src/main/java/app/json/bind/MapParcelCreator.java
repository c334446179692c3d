/*
 * Parcels a Map in one of two ways. When the declared type carries no type arguments, it uses
 * Parcel's own map support. Otherwise it goes entry by entry, with the creators that
 * ParcelRegistry gives for the key and value classes. The typed layout is a size int, or -1 for a
 * null map, followed by key then value for each entry, and readFrom must consume exactly that
 * order. Both ends must see the same declared type, or the reader misreads the stream.
 */
package app.json.bind;

import android.os.Parcel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MapParcelCreator implements ParcelCreator<Map<?, ?>> {
    @Override
    public void writeTo(Parcel out, Map<?, ?> object, Type type, Class<Map<?, ?>> clazz) throws Exception {

	Type[] types = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];

	// Raw types take Parcel's map path, which readFrom matches with readHashMap.
	if (types.length == 0) {
	    out.writeMap(object);
	    return;
	}

	if (object == null) {
	    out.writeInt(-1);
	} else {
	    out.writeInt(object.size());
	    // For Map<String, File>, for example, the String and File classes select the two creators,
	    // and each entry is written as its key, then its value.
	    Class<Object> keyClass = BindRegistry.rawClass(types[0]), valClass = BindRegistry.rawClass(types[1]);
	    ParcelCreator<Object> keyCreator = ParcelRegistry.creatorFor(keyClass);
	    ParcelCreator<Object> valCreator = ParcelRegistry.creatorFor(valClass);

	    if (keyCreator == null || valCreator == null) {
		throw new RuntimeException("not found creator for " + String.valueOf(types[0]) + " " + String.valueOf(types[1]));
	    }

	    for (Map.Entry<?, ?> entry : object.entrySet()) {
		keyCreator.writeTo(out, entry.getKey(), types[0], keyClass);
		valCreator.writeTo(out, entry.getValue(), types[1], valClass);
	    }
	}
    }

    @Override
    public Map<?, ?> readFrom(Parcel in, Type type, Class<Map<?, ?>> clazz) throws Exception {
	Type[] types = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
	if (types.length == 0) {
	    // The class loader of this creator is passed for the classes that the map values name.
	    return in.readHashMap(getClass().getClassLoader());
	}

	int size = in.readInt();

	if (size == -1) {
	    return null;
	} else {
	    Map result = new HashMap(size);
	    Class<Object> keyClass = BindRegistry.rawClass(types[0]), valClass = BindRegistry.rawClass(types[1]);
	    ParcelCreator<Object> keyCreator = ParcelRegistry.creatorFor(keyClass);
	    ParcelCreator<Object> valCreator = ParcelRegistry.creatorFor(valClass);

	    if (keyCreator == null || valCreator == null) {
		throw new RuntimeException("not found creator for " + String.valueOf(types[0]));
	    }
	    for (int i = 0; i < size; i++) {
		result.put(keyCreator.readFrom(in, types[0], keyClass),
			   valCreator.readFrom(in, types[1], valClass));
	    }
	    return result;
	}
    }
}
