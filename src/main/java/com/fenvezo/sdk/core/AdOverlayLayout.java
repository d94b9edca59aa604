/*
 * Runs a full-window ad overlay that is added straight to the WindowManager and removes itself
 * when the back key is pressed or a close-system-dialogs broadcast arrives. Both exit paths remove
 * the view, call the DismissListener, then unregister the broadcast receiver, and detaching from
 * the window unregisters it again. Meanwhile every touch that passes through records its last down
 * and up positions. The two coordinate getters report those positions as JSON, either in pixels or
 * scaled to 0–1000 of the view's size.
 */
package com.fenvezo.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.util.AdLog;

import org.json.JSONObject;

public class AdOverlayLayout extends RelativeLayout {
	/**
	 * Both dismissal paths call this right after removing the view, with no null check. If it is
	 * null, the exception is caught and the receiver unregistration that follows is skipped.
	 */
	DismissListener dismissListener;
	public static interface DismissListener {
		void onDismiss();
	}
	
	/**
	 * Acts on ACTION_CLOSE_SYSTEM_DIALOGS, which Android sends when system dialogs should close,
	 * for example on the home key. Its overlay field must point at the layout to remove, because
	 * onReceive dereferences it directly.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {
		AdOverlayLayout overlay;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				try {
					WindowManager wm = (WindowManager) overlay.getContext()
							.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					// removeView throws if the overlay is no longer attached. The catch turns a
					// repeated broadcast after dismissal into a log line only.
					wm.removeView(overlay);
					overlay.dismissListener.onDismiss();
					overlay
							.unregisterHomeReceiver();
				} catch (Exception e) {
					e.printStackTrace();
				}
				AdLog.debug("receive   click home key!!!");
			}
		}
	}

	HomeKeyReceiver homeReceiver;

	/**
	 * Runs on dismissal and again from onDetachedFromWindow. unregisterReceiver throws for a
	 * receiver that is not registered, so the catch makes the second call harmless.
	 */
	private void unregisterHomeReceiver() {
		try {
			if (homeReceiver != null)
				AdOverlayLayout.this.getContext().unregisterReceiver(
						homeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected AdOverlayLayout() {
		super(null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The key action is not checked, so whichever back event arrives first dismisses the
		// overlay. Returning true keeps every back event from reaching other handlers.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {
				WindowManager wm = (WindowManager) this.getContext()
						.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(this);
				dismissListener.onDismiss();
				this.unregisterHomeReceiver();
			} catch (Exception e) {
				e.printStackTrace();
			}

			AdLog.debug("receive   click back key!!!");
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * Positions are local to this view, as MotionEvent.getX/getY return. They stay 0 until the
	 * first touch, and each new gesture overwrites them.
	 */
	double downX;
	double downY;
	double upX;
	double upY;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction() is not masked, so only single-pointer down and up events match. The event is
		// always passed on to super, so recording never consumes a touch.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			AdLog.debug("chapin ad down X= " + downX + "    down Y = " + downY + "---------down X = "
					+ ev.getX() + " down Y = " + ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			upX = ev.getX();
			upY = ev.getY();
			AdLog.debug("chapin ad up X= " + upX + "    up Y = " + upY + "---------up X = "
					+ ev.getX() + " up Y = " + ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Truncates to whole pixels and stores them as strings. For example, a down at x=123.7 becomes
	 * "123".
	 */
	public String getAbsoluteCoord() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("down_x", String.valueOf((int) downX));
			obj.put("down_y", String.valueOf((int) downY));
			obj.put("up_x", String.valueOf((int) upX));
			obj.put("up_y", String.valueOf((int) upY));

			return obj.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Scales each position to per-mille of the view size: width 720 and downX 360 give
	 * 360*(1000/720) = "500". Before layout the width is 0, so 1000/0 is Infinity. An untouched 0
	 * then gives NaN, which casts to 0, and any positive coordinate casts to Integer.MAX_VALUE.
	 */
	public String getRelativeCoord() {
		JSONObject obj = new JSONObject();

		try {
			double width = this.getWidth();
			double height = this.getHeight();
			AdLog.debug("Interstial ad width= " + width + " height= " + height);

			obj.put("down_x", String.valueOf((int) (downX * (1000d / width))));
			obj.put("down_y", String.valueOf((int) (downY * (1000d / height))));
			obj.put("up_x", String.valueOf((int) (upX * (1000d / width))));
			obj.put("up_y", String.valueOf((int) (upY * (1000d / height))));

			return obj.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Covers removal by means other than the two dismissal paths, so the receiver is released
	 * whenever the overlay leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AdLog.debug("onDetachedFromWindow");
		this.unregisterHomeReceiver();
	}
}
