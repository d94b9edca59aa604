package com.android.oad;

public interface AdMarker {
}
