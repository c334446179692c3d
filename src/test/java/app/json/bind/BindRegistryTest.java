/*
 * Robolectric tests for BindRegistry's JSON conversion. Each case is checked two ways: the JSON
 * text is inspected with org.json, then read back into a new object and compared field by field.
 * Bean covers a renamed field, primitives, a list, an object array, a map of objects and fields
 * that must be skipped. Values covers boxed numbers, a float, generic collections of wrapper types
 * and null fields. Malformed text and type mismatches must surface as BindException.
 */
package app.json.bind;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BindRegistryTest {

    public static class Item {
        public String id;
        public int n;
    }

    public static class Bean {
        @Named("title") public String name;
        public int count;
        public long big;
        public double ratio;
        public boolean on;
        public List<String> tags;
        public Item[] items;
        public Map<String, Item> byId;
        /**
         * Transient and static fields must be left out of the output even though both hold values.
         */
        public transient String skip = "t";
        public static String shared = "s";
    }

    public static class Values {
        public Integer boxed;
        public Long total;
        public float ratio;
        public List<Boolean> flags;
        public Map<String, Integer> counts;
        public String[] names;
        public Item[] none;
        public String missing;
    }

    private static Item item(String id, int n) {
        Item i = new Item();
        i.id = id; i.n = n;
        return i;
    }

    @Test
    public void beanRoundTrips() throws Exception {
        Bean b = new Bean();
        b.name = "n";
        b.count = 3;
        // 1L << 40 is 1099511627776, beyond int range, so the round trip proves that longs are not
        // narrowed.
        b.big = 1L << 40;
        b.ratio = 2.5;
        b.on = true;
        b.tags = Arrays.asList("a", "b");
        b.items = new Item[]{item("x", 1), item("y", 2)};
        b.byId = new HashMap<>();
        b.byId.put("k", item("z", 3));
        String json = BindRegistry.toJson(b, Bean.class);
        JSONObject o = new JSONObject(json);
        assertEquals("n", o.getString("title"));
        assertFalse(o.has("skip") || o.has("shared"));
        assertEquals("z", o.getJSONObject("byId").getJSONObject("k").getString("id"));

        Bean r = BindRegistry.fromJson(json, Bean.class);
        assertEquals("n", r.name);
        assertEquals(3, r.count);
        assertEquals(1L << 40, r.big);
        assertEquals(2.5, r.ratio, 0);
        assertTrue(r.on);
        assertEquals(b.tags, r.tags);
        assertEquals(2, r.items.length);
        assertEquals("y", r.items[1].id);
        assertEquals(2, r.items[1].n);
        assertEquals(3, r.byId.get("k").n);
    }

    @Test
    public void topLevelListAndBadInput() throws Exception {
        // Takes the generic type List<String> from the tags field, because a type with type
        // arguments cannot be written as a class literal.
        Type t = Bean.class.getField("tags").getGenericType();
        String json = BindRegistry.toJson(Arrays.asList("a", "b"), t);
        assertEquals(Arrays.asList("a", "b"), BindRegistry.fromJson(json, t));
        // Three bad inputs: unterminated JSON, an array where a map is declared, and an object
        // where a list is declared. Each must raise BindException, not some other exception.
        for (String bad : new String[]{"{bad", "{\"byId\":[1]}", "{\"tags\":{}}"}) {
            assertThrows(BindException.class, () -> BindRegistry.fromJson(bad, Bean.class));
        }
    }

    @Test
    public void boxedNumbersFloatsAndNullsRoundTrip() throws Exception {
        Values v = new Values();
        v.boxed = 7;
        v.total = 5L;
        v.ratio = 1.5f;
        v.flags = Arrays.asList(true, false);
        v.counts = new HashMap<>();
        v.counts.put("k", 2);
        v.names = new String[]{"a", "b"};
        String json = BindRegistry.toJson(v, Values.class);
        JSONObject o = new JSONObject(json);
        assertEquals(7, o.getInt("boxed"));
        // Null fields such as missing and none must be omitted, not written as JSON null.
        assertFalse(o.has("missing") || o.has("none"));

        Values r = BindRegistry.fromJson(json, Values.class);
        assertEquals((Integer) 7, r.boxed);
        assertEquals((Long) 5L, r.total);
        assertEquals(1.5f, r.ratio, 0);
        assertEquals(v.flags, r.flags);
        assertEquals(v.counts, r.counts);
        assertArrayEquals(v.names, r.names);
        assertNull(r.missing);
        // An explicit JSON null must read back as a null field.
        assertNull(BindRegistry.<Values>fromJson("{\"missing\":null}", Values.class).missing);
        // A string given for a float field must be rejected.
        assertThrows(BindException.class, () -> BindRegistry.fromJson("{\"ratio\":\"x\"}", Values.class));
    }
}
