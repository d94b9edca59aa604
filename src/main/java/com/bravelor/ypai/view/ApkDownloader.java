/*
 * Downloads an APK from a URL on a background thread into a fixed temp file, showing a
 * non-cancelable progress dialog, then hands the file to the system installer. download() shows
 * the dialog, and its thread streams bytes to apkPath, stores the percentage in progress and posts
 * messages to a Handler. On those messages the Handler refreshes the bar or, at the end, checks
 * the archive's package name and signing certificates against the installed app before firing an
 * install intent. The constructor sets the static paths that both the thread and the Handler read.
 */
package com.bravelor.ypai.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class ApkDownloader {

    private Context context;

    private ProgressBar progressBar;
    private TextView progressText;

    private AlertDialog dialog;

    /**
     * Static, so shared by all instances: each constructor call overwrites both paths, and the
     * thread and Handler read whichever were set last.
     */
    private static String dirPath;
    private static String apkPath;
    private String url;
    /**
     * Percentage written by the download thread and read by the Handler on message 291; e.g.
     * 512000 of 1024000 bytes gives 50.
     */
    private int progress;
    /**
     * The only loop condition of the download; nothing in this class sets it false, so the loop
     * ends by break or exception.
     */
    private boolean downloading = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291: // progress update
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;

                case 292: // download finished, install the apk
                    try {
                        File file = new File(apkPath);
                        // A missing file ends silently, without starting the installer.
                        if (!file.exists()) {
                            return;
                        }
                        // If the package name or signer set differs from this app's, the file is
                        // deleted and not installed.
                        if (!hasMatchingSignature(file)) {
                            LogUtil.log("download file rejected:", apkPath);
                            file.delete();
                            return;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        i.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Picks ypai/temp on external storage when it is mounted, else under the app's internal files
     * dir, and fixes the APK name as UpdateRelease.apk; no directory is created here.
     */
    public ApkDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "ypai" + File.separator + "temp";
        } else {
            dirPath = context.getFilesDir().getAbsolutePath() + File.separator + "ypai"
                    + File.separator + "temp";
        }
        apkPath = dirPath + "/UpdateRelease.apk";
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and its set of
     * signatures equals the installed app's set; comparing HashSets ignores order and duplicates.
     * Any exception yields false.
     */
    private boolean hasMatchingSignature(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DownLoadDialog);
        // Not cancelable; the download thread dismisses it when the stream ends or fails.
        builder.setCancelable(false);
        // progressBar and progressText are assigned here and read by the Handler, which is why
        // download calls this before starting its thread.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_progressbar_download, null);
        builder.setView(view);
        progressBar = (ProgressBar) view.findViewById(R.id.custom_download_dialog_progressBar);
        progressText = (TextView) view.findViewById(R.id.custom_download_dialog_tv);
        dialog = builder.create();
        dialog.show();
    }

    public void download() {
        showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {

                    URL myURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();

                    conn.connect();
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(dirPath);
                    // Creates the temp directory on first use; a failed mkdirs is only logged, and
                    // opening the output stream then throws into the catch.
                    if (!file.exists()) {
                        boolean result = file.mkdirs();
                        LogUtil.log("file mkdirs:", dirPath + " result:" + result);
                    }

                    LogUtil.log("download file path:", apkPath);

                    file = new File(apkPath);

                    // Overwrites any earlier UpdateRelease.apk at the same path.
                    fos = new FileOutputStream(file);

                    int count = 0;
                    byte[] buffer = new byte[1024];

                    // Each pass reads up to 1024 bytes, recomputes the percentage from the running
                    // count and posts a progress message before writing; e.g. with length 2048,
                    // two full reads bring count to 2048 and progress to 100.
                    while (downloading) {
                        int numread = is.read(buffer);
                        count += Math.max(numread, 0); // the end's -1 is no byte: the end shows 100 %
                        // calculate download progress
                        progress = (int) (((float) count / length) * 100);
                        // update process UI
                        handler.sendEmptyMessage(291);
                        // read returns -1 at end of stream; the last progress message has already
                        // been sent, so message 292 then starts verification and install on the
                        // Handler's thread.
                        if (numread <= 0) {
                            // if have finished downloading,than install
                            // download apk
                            handler.sendEmptyMessage(292);
                            // dismiss the dialog when the download is complete.
                            dialog.dismiss();
                            break;
                        }
                        // write file
                        fos.write(buffer, 0, numread);
                    }
                } catch (Exception e) {
                    // On failure the dialog is closed and no install message is sent; a partial
                    // file may remain at apkPath.
                    e.printStackTrace();
                    dialog.dismiss();
                } finally {

                    // Both streams are closed here whether the loop broke normally or threw.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        // close failures are ignored
                    }
                }

            }
        }).start();
    }
}
