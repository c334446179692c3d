// Stand-in for Tencent MMKV (its native libraries do not load here): values kept per id in a serialized map file.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV {

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private HashMap<String, Object> values;

    private MMKV(File file) {
        this.file = file;
        this.values = load();
    }

    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        new File(rootDir).mkdirs();
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static synchronized MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        MMKV kv = instances.get(mmapID);
        if (kv == null) instances.put(mmapID, kv = new MMKV(new File(rootDir, mmapID + ".kv")));
        return kv;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> load() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) values.remove(key); else values.put(key, value);
        return commit();
    }

    private synchronized <T> T get(String key, Class<T> type, T defValue) {
        Object v = values.get(key);
        return type.isInstance(v) ? type.cast(v) : defValue;
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public int decodeInt(String key, int defValue) {
        return get(key, Integer.class, defValue);
    }

    public long decodeLong(String key, long defValue) {
        return get(key, Long.class, defValue);
    }

    public String decodeString(String key, String defValue) {
        return get(key, String.class, defValue);
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defValue) {
        Set<String> v = get(key, Set.class, null);
        return v == null ? defValue : new HashSet<>(v);
    }

    // SharedPreferences-style calls
    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return decodeLong(key, defValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public MMKV putLong(String key, long value) {
        encode(key, value);
        return this;
    }

    public MMKV remove(String key) {
        put(key, null);
        return this;
    }

    public synchronized boolean commit() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void clearMemoryCache() {
        values = load();
    }

    public synchronized void clearAll() {
        values.clear();
        commit();
    }
}
