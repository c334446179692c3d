/*
 * Generic response type with no fields or methods of its own.
 */
package com.quaredex.sup.cache;

public class BaseResponse<T> {
}
