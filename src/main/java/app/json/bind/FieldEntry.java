/*
 * Wraps one reflected field for binding. It keeps the field's generic and raw type and its JSON
 * name, which comes from a Named annotation when present, and it forces accessibility before each
 * read or write.
 */
package app.json.bind;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class FieldEntry {
	public Field field;
	public Type genericType;
	public Class<?> type;
	public String name;

	public FieldEntry(Field field) {
		this.field = field;
		this.genericType = field.getGenericType();
		this.type = field.getType();
		Named named = field.getAnnotation(Named.class);
		this.name = named != null ? named.value() : field.getName();
	}

	public void set(Object object, Object value) throws BindException {
		try {
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			field.set(object, value);
		} catch (Throwable e) {
			throw new BindException(e + " for " + name);
		}

	}

	/**
	 * Any failure yields null, so a failed read looks the same as a null field.
	 */
	public Object get(Object object) {
		try {
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			return field.get(object);
		} catch (Throwable e) {
		}
		return null;
	}
}
