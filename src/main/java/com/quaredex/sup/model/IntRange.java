/*
 * Plain holder of two public int fields, textRes and iconRes, with no logic.
 */
package com.quaredex.sup.model;

public class IntRange {
    public int textRes;
    public int iconRes;
}
