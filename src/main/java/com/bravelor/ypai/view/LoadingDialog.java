/*
 * Builds a full-screen loading dialog with a transparent background and keeps the latest one in a
 * static field; show(Context) returns it without displaying it, and setMessage sets its text.
 */
package com.bravelor.ypai.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravelor.ypai.R;

/**
 * Loading dialog
 */
public class LoadingDialog extends Dialog {

	private static LoadingDialog instance = null;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog show(Context context) {
		instance = new LoadingDialog(context,R.style.LoadingProgressDialog);
		instance.setContentView(R.layout.dialog_loading_progress);

		WindowManager.LayoutParams params =  instance.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		instance.getWindow().setAttributes(params);
		// Color 0 is fully transparent, leaving only the layout's views visible.
		ColorDrawable colorDrawable = new ColorDrawable(0);
		instance.getWindow().setBackgroundDrawable(colorDrawable);
		return instance;
	}

	public LoadingDialog setMessage(String msg){
		// Searches the dialog in the static field, the most recently built one, rather than
		// necessarily this object.
		TextView id_tv_loadingmsg = (TextView) instance.findViewById(R.id.id_tv_loadingmsg);
		if (id_tv_loadingmsg != null) {
			id_tv_loadingmsg.setText(msg);
		}
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(instance == null){
			return;
		}
	}
}
