// Stand-in for GDT's banner sizes (not served).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
