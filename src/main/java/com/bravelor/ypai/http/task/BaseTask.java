/*
 * Base for the request tasks: subclasses implement run on the worker thread and onResult on the UI
 * thread. The constructor reads the session crypto keys and, when showProgress is set, builds the
 * loading dialog. onPreExecute shows the dialog, publishProgress updates its text, and
 * handleResult or onCancelled dismisses it. safeRun turns any exception from run into "-1", and
 * decryptResponse returns null when decryption fails, so a result may be plaintext, null or "-1".
 */
package com.bravelor.ypai.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.crypto.AesCrypto;
import com.bravelor.ypai.view.LoadingDialog;

/**
 * an abstract class for task
 * 
 */
public abstract class BaseTask extends AsyncTask<String, String, String> {
	protected Context context;
	protected LoadingDialog dialog;
	protected boolean showProgress = false;
	/**
	 * Read once in the constructor and used only by decryptResponse; subclasses fetch the keys
	 * again for encrypting requests.
	 */
	protected String[] keys;

	@Override
	protected String doInBackground(String... params) {
		return safeRun(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (showProgress && dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress && dialog != null)
			dialog.show();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		updateProgress(values);
	}

	public BaseTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
		keys = UserSession.getInstance().getCryptoKeys(context);
		// Fields start null, so this check passes on construction; the dialog must exist before
		// execute so onPreExecute can show it.
		if (this.showProgress && dialog == null) {
			dialog = LoadingDialog.show(context);
			dialog.setMessage("正在加载中...");
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	protected abstract String run(String... params);

	protected void onResult(String result) {
	};

	protected String safeRun(String... params) {
		try {
			return run(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The text "-1" marks a thrown exception, unlike the null that decryptResponse gives when
		// decryption fails.
		return String.valueOf(-1);
	}

	protected void handleResult(String result) {
		// Calls AsyncTask's own onPostExecute rather than the override, which would otherwise call
		// back into handleResult.
		super.onPostExecute(result);
		try {
			onResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dismissed after onResult, so the callback runs while the dialog is still up; an
		// exception in onResult is logged and the dismissal still happens.
		if (showProgress && dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected String decryptResponse(String response) {
		try {
			return AesCrypto.decrypt(response, keys[0], keys[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void updateProgress(String... values) {
		super.onProgressUpdate(values);
		if (showProgress && values != null && values.length > 0) {
			dialog.setMessage(values[0]);
		}
	}
}
