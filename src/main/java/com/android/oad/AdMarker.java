/*
 * Callbacks reporting an ad's showing, dismissal, failure, clicks and jump taps.
 */
package com.android.oad;

public interface AdMarker {
	void onAdShowing();

	void onDismiss();

	void onFailed(String reason);

	void onAdClicked(AdDetailView adView);

	void onJumpClicked();
}
