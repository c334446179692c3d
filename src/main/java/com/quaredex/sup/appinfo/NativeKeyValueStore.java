package com.quaredex.sup.appinfo;

import android.content.Context;

import com.nmmedit.protect.NativeUtil;
import com.tencent.mmkv.MMKV;

import java.util.Set;

public class NativeKeyValueStore {

    private static MMKV kvStore;

    static {
        NativeUtil.classes2Init0(1);
    }

    public native static void iILLII111iLL(Context context);

    public native static boolean IIiLil(String key, boolean value);

    public native static boolean iILillLLllLL(String key, float value);

    public native static boolean LLII11Ill1(String key, long value);

    public native static boolean Lii(String key, int value);

    public native static boolean l1illiiL1Ii(String key, String value);

    public native static boolean o000o00(String key, Set<String> values);

    public native static float oooO0O(String key, float defValue);

    public native static long Oo0oOO000o(String key, long defValue);

    public native static boolean ii1IllLLl1(String key, boolean defValue);

    public native static int O0(String key, int defValue);

    public native static Set<String> LIiLI1I1I1(String key);

    public native static String iILI1(String key, String defValue);

    public native static int llll1l11IiLIl(String key);

    public native static boolean ooOooOoO0o(String key);
}
