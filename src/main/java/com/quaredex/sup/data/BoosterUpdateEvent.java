/*
 * Holds only an empty nested ItemModel type with no fields or behaviour.
 */
package com.quaredex.sup.data;

public class BoosterUpdateEvent {

    // posted when the booster counts change
    public static class ItemModel {
    }
}
