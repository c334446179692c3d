/*
 * Maps Java types to converters that turn objects into org.json values and back. toJson and
 * fromJson pick a converter with converterFor, which dispatches on the raw class from rawClass.
 * The converters call converterFor again for elements, map values and fields. The static table is
 * shared by all callers and filled with the defaults once, when the class loads; register replaces
 * any entry for the same class.
 */
package app.json.bind;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindRegistry {

	/**
	 * Keyed by exact class, so by default only List, ArrayList, Array and Map match; a LinkedList
	 * or HashMap falls through to the bean converter.
	 */
	private static final Map<Class<?>, Converter<?>> converters = new HashMap<>();

    private static final Converter primitiveConverter = new JsonNode.PrimitiveConverter();
    private static final Converter beanConverter = new JsonNode.BeanConverter();

	static {
        Converter<List> listConverter = new JsonNode.ListConverter();
        register(List.class, listConverter);
        register(ArrayList.class, listConverter);
        // Array.class serves only as a lookup key; converterFor sends every array type to this
        // entry.
        register(Array.class, new JsonNode.ArrayConverter());
        register(Map.class, new JsonNode.MapConverter());
    }

	/**
	 * Checks run in order: arrays, primitives and wrappers, String, an exact-class entry, then
	 * bean conversion as the fallback; for example, int[] takes the array converter and Integer
	 * the primitive converter.
	 */
	public static Converter converterFor(Type type) {

		Class<?> clazz = rawClass(type);

        if (clazz.isArray()) {
            return converters.get(Array.class);
        }

        if (ClassUtils.isPrimitiveOrWrapper(clazz)) {
            return primitiveConverter;
        }

        if (clazz == String.class) {
            return primitiveConverter;
        }

		Converter<?> result = converters.get(clazz);
		if (result == null)
			result = beanConverter;
        return result;
    }

    /**
     * Returns null when the type is not parameterized or has no argument at that index; the
     * collection converters then treat elements as String.
     */
    public static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) type;

            Type[] types = pType.getActualTypeArguments();

            if (types.length <= index) {
                return null;
            }
            return types[index];
        }
        return null;
    }

	public static void register(Class<?> type, Converter<?> converter) {
		converters.put(type, converter);
	}
	
	/**
	 * To json string.
	 */
	public static String toJson(Object object, Type type) throws BindException {
		// A null object gives null, and so does a converter that leaves the node empty.
		if (object == null) {
			return null;
		}
		JsonNode json = new JsonNode();
		converterFor(type).write(json, object, type, rawClass(type));
		if (json.raw() == null) {
			return null;
		}
		return String.valueOf(json.raw());

	}

	/**
	 * From json.
	 */
	public static <T> T fromJson(String json, Type type) throws BindException {
		if (json == null) {
			return null;
		}
		JsonNode node = null;

		try {
			// Only the first character decides the shape: text starting with "[" is parsed as an
			// array and anything else as an object, so a bare number fails with a BindException
			// carrying the parser message.
			if (json.startsWith("[")) {
				node = new JsonNode(new JSONArray(json));
			} else {
				node = new JsonNode(new JSONObject(json));
			}
		} catch (JSONException e) {
			throw new BindException(e.getMessage());
		}

		return (T) converterFor(type).read(node, type, rawClass(type));
	}

	/**
	 * Raw class.
	 */
	public static Class rawClass(Type type) {
		Class<?> clazz;
		if (type instanceof ParameterizedType) {
			ParameterizedType pType = (ParameterizedType) type;
			clazz = ((Class<?>) pType.getRawType());
		} else {
			clazz = (Class<?>) type;
		}
		return clazz;
	}

	public interface Converter<T> {

		/**
		 * Writes the object into the node.
		 */
		public void write(JsonNode out, T object, Type type, Class<T> clazz) throws BindException;

		/**
		 * Reads an object from the node.
		 */
		public T read(JsonNode in, Type type, Class<T> clazz) throws BindException;

	}

}
