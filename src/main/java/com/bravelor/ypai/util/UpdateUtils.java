/*
 * Decides whether a server version is newer than the built-in one and shows the update dialog. An
 * optional update can be cancelled, which reports back through the caller's Handler. A forced
 * update offers only the confirm button, which starts ApkDownloader with the given URL.
 */
package com.bravelor.ypai.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.view.ApkDownloader;

public class UpdateUtils {

    
    public static Boolean isNewerVersion(String newestVersion) {

        // Compares against the fixed current version 1.1.4, part by part as numbers. Missing parts
        // count as 0, e.g. "1.2" is 1.2.0 against 1.1.4, giving true.
        String[] curArray = "1.1.4".split("\\.");
        // Each part must be a plain integer, or Integer.valueOf throws NumberFormatException.
        // Equal versions return false.
        String[] newArray = newestVersion.split("\\.");
        int length = (curArray.length >= newArray.length ? curArray.length : newArray.length);
        for (int i = 0; i < length; i++) {
            int cur = Integer.valueOf(i < curArray.length ? curArray[i] : "0");
            int newest = Integer.valueOf(i < newArray.length ? newArray[i] : "0");
            if (cur != newest) {
                // The first differing part decides. For example, "1.1.10" against 1.1.4 compares
                // 10 with 4 and returns true, where a text comparison would not.
                return cur < newest;
            }
        }

        return false;

    }

    public static void showDownloadDialog(final Handler handler, String msg,
                                          final Context context, Integer isMustUpdate, final String url) {
        final AlertDialog dialog;
        View view = View.inflate(context, R.layout.layout_dialog_download, null);
        dialog = new AlertDialog.Builder(context, R.style.DownLoadDialog).create();
        dialog.setView(view);
        dialog.show();
        // The window attributes are read after show, once the dialog has a window. They are then
        // set to centred and wrap-content and applied below.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        TextView textView = (TextView) view.findViewById(R.id.version_dialog_tv_msg);
        final Button cancelButton = (Button) view.findViewById(R.id.version_dialog_cancel);
        final Button commitButton = (Button) view.findViewById(R.id.version_dialog_commit);
        textView.setText(msg);



        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置对话框高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        // Only the value 1 forces the update: cancel is hidden, and back or outside touches cannot
        // close the dialog. Closing an optional dialog by back or outside touch sends no message,
        // because only the cancel button sends 1. A null value throws when it is unboxed.
        if(isMustUpdate != 1){
            cancelButton.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }else{
            cancelButton.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancel reports empty message 1 to the caller's handler, which goes on starting.
                // Confirming sends nothing and starts the APK download from url instead.
                handler.sendEmptyMessage(1);
            }
        });


        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new ApkDownloader(context, url).download();
            }
        });
    }
}
