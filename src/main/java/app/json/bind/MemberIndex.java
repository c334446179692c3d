/*
 * Indexes a class's public methods and public instance fields, and takes a name from a Named
 * annotation or the class name. Methods are keyed by their Java name or by MethodEntry's name, as
 * byMethodName chooses. A later method with the same key replaces an earlier one, so overloads
 * collapse to one entry. Fields exclude static and transient ones and keep the order that
 * getFields returns.
 */
package app.json.bind;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemberIndex {
  private final Map<String, MethodEntry> methods;
  private final Map<String, FieldEntry> fields;
  private final String name;

  public MemberIndex(Class<?> clazz, boolean byMethodName) {
    Method[] publicMethods = clazz.getMethods();

    this.methods = new HashMap<String, MethodEntry>(publicMethods.length);

    Named named = clazz.getAnnotation(Named.class);

    this.name = named != null ? named.value() : clazz.getName();

    for (Method method : publicMethods) {
      if (byMethodName) {
        methods.put(method.getName(), new MethodEntry(method));
      } else {
        MethodEntry methodEntry = new MethodEntry(method);
        methods.put(methodEntry.name, methodEntry);
      }
    }

    Field[] publicFields = clazz.getFields();
    this.fields = new LinkedHashMap<>(publicFields.length);
    for (Field field : publicFields) {
      if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
        continue;
      }
      // Keyed by the Java field name, not the Named value that FieldEntry uses for JSON.
      fields.put(field.getName(), new FieldEntry(field));
    }
  }

  public FieldEntry field(String name) {
    return fields.get(name);
  }
  public String name() {
    return name;
  }
  public Map<String, FieldEntry> fields() {
    return fields;
  }
  public MethodEntry method(String key) {
    return methods.get(key);
  }
}
