package com.android.internal.util;

/**
 * The device's part: older Android platforms carry this interface, which Fresco 1.9 uses;
 * the SDK that Robolectric runs no longer does.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
