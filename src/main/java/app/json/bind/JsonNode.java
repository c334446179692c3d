/*
 * Holds one org.json value (a JSONObject, a JSONArray, a scalar, JSONObject.NULL or nothing) and
 * supplies the converters that BindRegistry hands out. Writers start with an empty node, which
 * becomes an object on the first put or an array on the first addItem. Readers wrap a parsed value
 * and pass each element or field to a child node. Each converter calls BindRegistry.converterFor
 * again, so nested lists, maps, arrays and beans go through the same classes. The child nodes are
 * reused across loops, so they are cleared or overwritten before each element.
 */
package app.json.bind;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNode {
    /**
     * Null until a writer sets it; the lazy creation in putOpt and addItem relies on that.
     */
    private Object value;

    public JsonNode() {
    }

    public JsonNode(Object value) {
        this.value = value;
    }

    public static Object get(JsonNode node, String name) {
        return node.opt(name);
    }

    /**
     * Assumes the value is a JSONObject, and the cast throws for anything else; a missing key
     * gives null.
     */
    private Object opt(String name) {
        return ((JSONObject) value).opt(name);
    }

    public static void put(JsonNode node, String name, Object value) throws BindException {
        node.putOpt(name, value);
    }

    private boolean isObject() {
        return value instanceof JSONObject;
    }

    /**
     * JSONObject.putOpt skips the put when the value is null, so a field whose converter wrote
     * nothing leaves no key in the output.
     */
    private void putOpt(String name, Object value) throws BindException {
        if (this.value == null) {
            this.value = new JSONObject();
        }
        JSONObject json = (JSONObject) this.value;
        try {
            json.putOpt(name, value);
        } catch (JSONException e) {
            throw new BindException(e.getMessage());
        }
    }

    private void assign(Object value) {
        this.value = value;
    }

    public static Object getValue(JsonNode node) {
        return node.value;
    }

    public static void setValue(JsonNode node, Object v) {
        node.assign(v);
    }

    public JSONObject asObject() {
        return (JSONObject) value;
    }

  public boolean isPlainObject() {
    return !isArray() && isObject();
  }

    // for array

    public void addItem(Object v) {
        // The first item turns an empty node into an array; a node that already holds an object
        // fails the cast below.
        if (value == null) {
            value = new JSONArray();
        }
        JSONArray array = (JSONArray) value;
        array.put(v);
    }

    public JSONArray asArray() {
        return (JSONArray) value;
    }

    public Object raw() {
        return value;
    }

    public boolean isArray() {
        return value instanceof JSONArray;
    }

  public void clear() {
    value = null;
  }


  /**
   * Converts object arrays element by element with the converter for the component class.
   */
  public static class ArrayConverter implements BindRegistry.Converter<Object[]> {

    @Override
    public void write(JsonNode node, Object[] objects, Type type, Class<Object[]> clazz) throws BindException {
      if(objects == null)
        return;

      // Falls back to String when clazz has no component type.
      Type param = clazz.getComponentType();

      if(param == null) {
        param = String.class;
      }

      Class paramClass = BindRegistry.rawClass(param);

      BindRegistry.Converter converter = BindRegistry.converterFor(param);

      for (Object object : objects) {
        JsonNode jsonNode = new JsonNode();
        converter.write(jsonNode, object, param, paramClass);
        // Elements that produce no value are dropped, so indices shift. For example, a String[] of
        // [a, null, b] writes a two-item array, because the null String leaves its node empty.
        if (JsonNode.getValue(jsonNode) != null) {
          node.addItem(JsonNode.getValue(jsonNode));
        }
      }
    }

    @Override
    public Object[] read(JsonNode jsonNode, Type type, Class<Object[]> clazz) throws BindException {
      if (JsonNode.getValue(jsonNode) == null) {
        return null;
      }
      JSONArray array = jsonNode.asArray();
      Class paramClass = clazz.getComponentType();
      // The result is sized from the JSON array and typed by the component class; for example, a
      // 3-item array read as Foo[] makes a Foo[3].
      Object[] result = (Object[]) java.lang.reflect.Array.newInstance(paramClass, array.length());
      // One item node is reused, and setValue overwrites it before each read.
      JsonNode itemNode = new JsonNode();
      for (int i = 0; i < array.length(); i++) {
        JsonNode.setValue(itemNode, array.opt(i));
        result[i] = BindRegistry.converterFor(paramClass).read(itemNode, paramClass, paramClass);
      }
      return result;
    }
  }


  /**
   * Maps the public, non-static, non-transient fields listed by MemberIndex to object keys named
   * by FieldEntry.name.
   */
  public static class BeanConverter implements BindRegistry.Converter<Object> {

    @Override
    public void write(JsonNode node, Object value, Type type, Class<Object> clazz) throws BindException {
      // The index is rebuilt on every call; nothing is cached between beans.
      MemberIndex memberIndex = new MemberIndex(clazz, false);

      JsonNode jsonNode = new JsonNode();

      for (FieldEntry fieldEntry : memberIndex.fields().values()) {
        // Clearing is needed because a converter that writes nothing, such as the list converter
        // given null, would otherwise leave the previous field's value in the node.
        jsonNode.clear();
        BindRegistry.converterFor(fieldEntry.genericType).
              write(jsonNode, fieldEntry.get(value), fieldEntry.genericType, fieldEntry.type);
        put(node, fieldEntry.name, JsonNode.getValue(jsonNode));
      }
    }

    @Override
    public Object read(JsonNode node, Type type, Class<Object> clazz) throws BindException {
            
      try {

        if(JsonNode.getValue(node) == null) {
          return null;
        }

        // Requires an accessible no-argument constructor; a failure here is caught below and
        // rethrown as BindException.
        Object result = clazz.newInstance();

        MemberIndex memberIndex = new MemberIndex(clazz, false);
        JsonNode fieldNode = new JsonNode();

        for (FieldEntry fieldEntry : memberIndex.fields().values()) {
          fieldNode.clear();
          // A missing key leaves the node value null, which the list, map, array and bean
          // converters read as null.
          JsonNode.setValue(fieldNode, JsonNode.get(node, fieldEntry.name));
          Object fieldValue =
          BindRegistry.converterFor(fieldEntry.genericType).read(fieldNode, fieldEntry.genericType, fieldEntry.type);
          // A null result leaves the field at whatever the constructor set, so a primitive field
          // is never assigned null.
          if (fieldValue != null)
            fieldEntry.set(result, fieldValue);
        }

        return result;
      }
      catch (Throwable error) {
		// Any failure, including a nested BindException from a field, is printed and then rethrown
		// with the bean class appended.
		error.printStackTrace();
        throw new BindException(error.getMessage() + "  for " + clazz);
      }
    }
  }


  /**
   * Writes any List as a JSON array and reads a JSON array into a new ArrayList. Elements use the
   * first type argument, or String when the type is raw.
   */
  public static class ListConverter implements BindRegistry.Converter<List> {
    @Override
    public void write(JsonNode node, List value, Type type, Class<List> clazz) throws BindException {

      if(value == null)
        return;

      Type param = BindRegistry.typeArgument(type, 0);

      if(param == null) {
        param = String.class;
      }

      BindRegistry.Converter converter = BindRegistry.converterFor(param);

      Class paramClass = BindRegistry.rawClass(param);
      JsonNode jsonNode = new JsonNode();

      for (Object item : value) {
        jsonNode.clear();
        converter.write(jsonNode, item, param, paramClass);
        // Unlike in the array converter, items that write nothing are still passed to addItem.
        node.addItem(JsonNode.getValue(jsonNode));
      }
    }

    @Override
    public List read(JsonNode node, Type type, Class<List> clazz) throws BindException {
      if (node == null || JsonNode.getValue(node) == null) {
        return null;
      }
      List list = new ArrayList();

      // A value that is not a JSON array, such as an object, fails with an unchecked
      // RuntimeException rather than BindException.
      if (!node.isArray()) {
        throw new RuntimeException("object is not array");
      }

      JSONArray array = node.asArray();
      JsonNode jsonNode = new JsonNode();
      Type param = BindRegistry.typeArgument(type, 0);

      if(param == null) {
        param = String.class;
      }
      for (int i = 0; i < array.length(); i++) {
        jsonNode.clear();
        JsonNode.setValue(jsonNode, array.opt(i));

        list.add(BindRegistry.converterFor(param).read(jsonNode, param, BindRegistry.rawClass(param)));
      }
      return list;
    }
  }

  /**
   * Writes map entries as object keys made with String.valueOf and converts values with the second
   * type argument. Reads always produce a HashMap with String keys, so a key 7 comes back as "7".
   */
  public static class MapConverter implements BindRegistry.Converter<Map> {
    @Override
    public void write(JsonNode node, Map value, Type type, Class<Map> clazz) throws BindException {

      if(value == null)
        return;
      
      Type valueType = BindRegistry.typeArgument(type, 1);

      if(valueType == null) {
        valueType = String.class;
      }
      
      BindRegistry.Converter converter = BindRegistry.converterFor(valueType);

      Class paramClass = BindRegistry.rawClass(valueType);
      JsonNode jsonNode = new JsonNode();

      for (Object key: value.keySet()) {
        jsonNode.clear();
        converter.write(jsonNode, value.get(key), valueType, paramClass);
        // Values that convert to nothing are left out, because putOpt skips nulls. Keys with the
        // same String form, such as 1 and "1", overwrite each other.
        put(node, String.valueOf(key), JsonNode.getValue(jsonNode));
      }
     
      
    }

    @Override
    public Map read(JsonNode node, Type type, Class<Map> clazz) throws BindException {
      
      if (node == null || JsonNode.getValue(node) == null) {
        return null;
      }
      Map map = new HashMap();

      // Arrays and scalars are rejected with an unchecked RuntimeException.
      if (!node.isPlainObject()) {
        throw new RuntimeException("object is not map");
      }

      JSONObject object = node.asObject();
      JsonNode jsonNode = new JsonNode();

      Iterator<String> keys = object.keys();

      Type valueType = BindRegistry.typeArgument(type, 1);

      if(valueType == null) {
        valueType = String.class;
      }

      while(keys.hasNext()) {

        jsonNode.clear();

        String key = keys.next();
        JsonNode.setValue(jsonNode, JsonNode.get(node, key));

        map.put(key, BindRegistry.converterFor(valueType).read(jsonNode, valueType, BindRegistry.rawClass(valueType)));
      }

      return map;
    }
  }


  /**
   * Handles primitives, wrappers and String; other classes write nothing and read as null.
   */
  public static class PrimitiveConverter implements BindRegistry.Converter {
    @Override
    public void write(JsonNode node, Object value, Type type, Class clazz) {
      // Primitive and wrapper values are stored as they are, while Strings go through
      // String.valueOf.
      if (ClassUtils.isPrimitiveOrWrapper(clazz)) {
        // ignore
      } else if (clazz == String.class) {
        value = value == null ? null : String.valueOf(value);
      } else {
        return;
      }

      JsonNode.setValue(node, value);
    }

    @Override
    public Object read(JsonNode node, Type type, Class clazz) {
      // JSON null reads as Java null, which the bean converter then skips.
      if (JSONObject.NULL.equals(JsonNode.getValue(node))) {
        return null;
      }
      if (ClassUtils.isPrimitiveOrWrapper(clazz)) {
        return toType(JsonNode.getValue(node), ClassUtils.primitiveToWrapper(clazz));
      } else if (clazz == String.class) {
        return String.valueOf(JsonNode.getValue(node));
      } else {
        return null;
      }
    }

    // JSON keeps a number as Integer, Long or Double: give the field's own type
    private static Object toType(Object value, Class<?> boxed) {
      // Non-numbers and numbers already of the wanted type pass through unchanged. For example, an
      // Integer 5 read for a long field becomes 5L, and a Double 2.7 read for an int field becomes
      // 2 by truncation.
      if (!(value instanceof Number) || boxed.isInstance(value)) {
        return value;
      }
      Number number = (Number) value;
      if (boxed == Integer.class) return number.intValue();
      if (boxed == Long.class) return number.longValue();
      if (boxed == Float.class) return number.floatValue();
      if (boxed == Double.class) return number.doubleValue();
      if (boxed == Short.class) return number.shortValue();
      if (boxed == Byte.class) return number.byteValue();
      return value;
    }
  }
}
