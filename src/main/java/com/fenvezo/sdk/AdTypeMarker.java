/*
 * Declares an empty interface with no methods or constants.
 */
package com.fenvezo.sdk;

public interface AdTypeMarker {
}
