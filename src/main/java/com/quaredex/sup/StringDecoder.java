/*
 * decode ignores both arrays and returns an empty string for every input, including null arrays.
 */
package com.quaredex.sup;

/**
 * Stand-in for the app's hidden-string decoder: it decodes nothing, and every call reads an empty string.
 */
public class StringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return "";
    }
}
