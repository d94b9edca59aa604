/*
 * Installs finished APK downloads and forwards other system and SDK broadcasts to a notification
 * service. For a download-complete broadcast, the installer is launched only when the download id
 * appears in the "DOWNLIST" array in PrefsStore and DownloadManager's row for it is not pending,
 * running, paused or failed. Each of the other matched actions becomes a startService call to
 * NOTIFICATION_CLASS_NAME, with a command string in the "action" extra.
 */
package com.fenvezo.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.DownloadInfo;
import com.fenvezo.sdk.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;

public class FenvezoReceiver extends BroadcastReceiver {

    public static final String CMD_SERVICE_RESTART = "AROI_NOTIFICATION_SERVICE_RESTART";

    //通知栏删除广播
    public static final String NOTIFICATION_DELETE_ACTION = "com.fenvezo.notification.deletereceiver";
    //定时广播
    public static final String ALARM_RECEIVER_ACTION = "com.fenvezo.notification.alarmreceiver";
    //创建通知广播
    public static final String NOTIFICATION_CREATE_ACTION = "com.fenvezo.notification.CREATE";

    public static final String CMD_CREATE_NOTIFICATION = "AROI_NOTIFICATION_CREATE";
    public static final String NOTIFICATION_CLASS_NAME = "com.fenvezo.poly.NotificationService";
    public static final String NOTIFICATION_SERVICE_ACTION = "com.fenvezo.poly.notificationservice";
    public static final String CMD_NOTIFICATION_USER_PRESENT = "AROI_NOTIFICATION_USER_PRESENT";

    public static final String NOTIFICATION_REFRESH_CONFIG = "com.fenvezo.notificationservice.refreshconfig";
    public static final String CMD_REFRESH_OTACONFIG = "CMD_REFRESH_OTACONFIG";


    @Override
    public void onReceive(Context context, Intent intent) {
        AdLog.debug("FenvezoReceiver:" + intent.getAction());
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Defaults to -1 when the broadcast carries no id.
            long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            boolean isNeedInstall = false;
            JSONArray jsonArray = PrefsStore.getJsonArray(context, "DOWNLIST");

            if (jsonArray.length() > 0) {
                // Entries that fail to parse are skipped. The scan stops at the first entry whose
                // id matches.
                for (int i = 0; i < jsonArray.length(); i++) {
                    DownloadInfo downloadInfo = null;
                    try {
                        downloadInfo = new DownloadInfo(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (downloadInfo != null && downloadInfo.getDownloadId() == downLoadId) {
                        isNeedInstall = true;
                        break;
                    }
                }
            }

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downLoadId);
            Cursor c = dm.query(query);
            // A pending or running status overrides a list match. A paused or failed download is
            // also removed from DownloadManager. Any other status, such as successful, keeps the
            // result of the list lookup, and a missing row cancels the install.
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = c.getInt(reasonIdx);
                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        isNeedInstall = false;
                        break;
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_FAILED:
                        isNeedInstall = false;
                        dm.remove(downLoadId);
                        break;
                }
            } else {
                isNeedInstall = false;
            }
            if (c != null)
                c.close();

            if (isNeedInstall) {
                //开始安装
                try {

                    // The APK is opened through a file URI with the package-archive MIME type. Any
                    // failure here, including from getDownloadedFile, is only printed.
                    Uri apk_path = Uri.fromFile(AdUtil.getDownloadedFile(context, downLoadId));
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setDataAndType(apk_path, "application/vnd.android.package-archive");
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // Unlocking the device sends CMD_NOTIFICATION_USER_PRESENT to the notification
            // service.
            Intent it = new Intent();
            it.setClassName(context, NOTIFICATION_CLASS_NAME);
            it.setAction(NOTIFICATION_SERVICE_ACTION);
            it.putExtra("action", CMD_NOTIFICATION_USER_PRESENT);
            context.startService(it);
        }else if (NOTIFICATION_CREATE_ACTION.equals(intent.getAction())) {
            // Only this branch also sets the package explicitly; the class name already uses the
            // context's package.
            Intent it = new Intent();
            it.setPackage(context.getPackageName());
            it.setClassName(context, NOTIFICATION_CLASS_NAME);
            it.setAction(NOTIFICATION_SERVICE_ACTION);
            it.putExtra("action", CMD_CREATE_NOTIFICATION);
            context.startService(it);

        } else if (NOTIFICATION_REFRESH_CONFIG.equals(intent.getAction())) {
            // Asks the service to reload its configuration with CMD_REFRESH_OTACONFIG.
            Intent it = new Intent();
            it.setClassName(context, NOTIFICATION_CLASS_NAME);
            it.setAction(NOTIFICATION_SERVICE_ACTION);
            it.putExtra("action", CMD_REFRESH_OTACONFIG);
            context.startService(it);
        } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) ||
                intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //开机、网络变化、电话状态变化时重新启动service
            restartService(context);
        }
    }

    /**
     * Called on connectivity changes, phone-state changes and boot. It sends CMD_SERVICE_RESTART
     * to the same notification service component.
     */
    private static void restartService(Context context) {

        Intent it = new Intent();
        it.setClassName(context, NOTIFICATION_CLASS_NAME);
        it.setAction(NOTIFICATION_SERVICE_ACTION);
        it.putExtra("action", CMD_SERVICE_RESTART);
        context.startService(it);
    }
}
