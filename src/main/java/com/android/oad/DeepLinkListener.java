/*
 * Single callback that takes one url string; implementers decide the handling.
 */
package com.android.oad;

public interface DeepLinkListener {
	void onDeepLink(String url);
}
