/*
 * Declares an empty interface with no methods or constants.
 */
package app.json.bind;

public interface Marker {}
