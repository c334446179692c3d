/*
 * Empty base class with no fields or methods.
 */
package com.quaredex.sup.data;

public class BaseModel {
}
