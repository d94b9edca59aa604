// Stand-in for GDT's native ad (not served): one plain 广告 ad.
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

public class NativeADDataRef {

    private final String posId;

    NativeADDataRef(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "广告";
    }

    public String getDesc() {
        return "广告";
    }

    public String getImgUrl() {
        return "http://media.example/ad/gdt-native.png";
    }

    public String getIconUrl() {
        return "http://media.example/ad/gdt-icon.png";
    }

    /** The native listener has no click or exposure call: the stand-in only logs them. */
    public void onClicked(View view) {
        Log.d("GDTNative", "click " + posId);
    }

    public void onExposured(View view) {
        Log.d("GDTNative", "exposure " + posId);
    }
}
