/*
 * Empty class with no fields or methods.
 */
package com.quaredex.sup.data.item;

public class ItemModel {
}
