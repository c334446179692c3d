/*
 * Typed key-value reads and writes on the process-wide default MMKV instance, which is created
 * lazily on first use. The long, int, string and string-set reads and the long and string writes
 * are done here in Java. The native methods declared alongside have their bodies outside this
 * class.
 */
package com.quaredex.sup.appinfo;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

public class NativeKeyValueStore {

    private static MMKV kvStore;

    /**
     * MMKV must already be initialized before the first call, because defaultMMKV needs that
     * setup.
     */
    private static MMKV kv() {
        return kvStore != null ? kvStore : (kvStore = MMKV.defaultMMKV());
    }

    public native static void iILLII111iLL(Context context);

    public native static boolean IIiLil(String key, boolean value);

    public native static boolean iILillLLllLL(String key, float value);

    public static boolean putLong(String key, long value) {
        return kv().encode(key, value);
    }

    public native static boolean Lii(String key, int value);

    public static boolean putString(String key, String value) {
        return kv().encode(key, value);
    }

    public native static boolean o000o00(String key, Set<String> values);

    public native static float oooO0O(String key, float defValue);

    public static long getLong(String key, long defValue) {
        return kv().decodeLong(key, defValue);
    }

    public native static boolean ii1IllLLl1(String key, boolean defValue);

    public static int getInt(String key, int defValue) {
        return kv().decodeInt(key, defValue);
    }

    /**
     * A missing key yields a new empty HashSet as the default rather than null.
     */
    public static Set<String> getStringSet(String key) {
        return kv().decodeStringSet(key, new HashSet<>());
    }

    public static String getString(String key, String defValue) {
        return kv().decodeString(key, defValue);
    }

    public native static int llll1l11IiLIl(String key);

    public native static boolean ooOooOoO0o(String key);
}
