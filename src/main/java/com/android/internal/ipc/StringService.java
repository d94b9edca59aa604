/*
 * Binder-style interface that supplies a single string through getString.
 */
package com.android.internal.ipc;

import android.os.IInterface;

public interface StringService extends IInterface {
    String getString();
}
