/*
 * Marks whether data was loaded locally or from the server.
 */
package com.quaredex.sup.model;

public enum LoadSource {
    FROM_LOCAL,
    FROM_SERVER
}
