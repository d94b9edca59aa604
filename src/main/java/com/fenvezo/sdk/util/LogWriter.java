/*
 * Background writer that drains the shared LogQueue every half second and appends each batch to a
 * per-day text file under fenvezo.sdk/fenvezo.ad.log/<package name>. That directory is on external
 * storage when it is mounted and in the app's files directory otherwise. The single instance comes
 * from getInstance, whose constructor first deletes old day files. The caller runs it as a
 * Runnable; stop() ends the loop and clears the instance, so a later getInstance builds a new
 * writer.
 */
package com.fenvezo.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class LogWriter implements Runnable {

    private LinkedList<String> pendingLogs;
    /**
     * Read by the run loop and set from another thread by stop(), hence volatile.
     */
    private volatile boolean stopped = false;
    private volatile Thread writerThread;
    private static LogWriter instance;
    private static Context appContext;
    private static SimpleDateFormat dateFormat;


    private LogWriter(Context context) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        appContext = context;
        try {
            cleanOldLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked creation: only the first Context is kept, and later calls return the existing
     * writer whatever context they pass.
     */
    public static LogWriter getInstance(Context context) {
        if (instance == null) {
            synchronized (LogWriter.class) {
                if (instance == null) {
                    instance = new LogWriter(context);
                }
            }
        }
        return instance;
    }


    private void pause(int milSec) throws InterruptedException {
        Thread.sleep(milSec);
    }


    /**
     * Appends all lines of one batch to today's file; an empty or null batch returns before any
     * directory or file is touched.
     */
    private void writeLogs(final LinkedList<String> logList) {
        if (logList == null || logList.size() == 0) {
            return;

        }

        final long curTime = System.currentTimeMillis();
        String dateTime = dateFormat.format(new Date(curTime));
        if (null != appContext) {
            AdUtil.prepareAdLogDir(appContext);
        }
        final String state = Environment.getExternalStorageState();
        String path;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/fenvezo.sdk" + "/fenvezo.ad.log" + File.separator + appContext.getPackageName();
        } else {
            path = appContext.getFilesDir().getAbsolutePath()
                    + "/fenvezo.sdk" + "/fenvezo.ad.log" + File.separator + appContext.getPackageName();
        }

        File logDir = new File(path);
        if (!logDir.exists()) {
            logDir.mkdirs();
        } else {
            // A plain file occupying the directory path is replaced by a directory, so the day
            // file can be created inside it.
            if (logDir.exists() && logDir.isFile()) {
                logDir.delete();
                logDir.mkdirs();
            }
        }
        // The day comes from the current time, so each calendar day gets its own reqRes<date>.txt,
        // the name that cleanOldLogs later parses.
        String filePath = path + File.separator + "reqRes" + dateTime + ".txt";

        File adLogFile = new File(filePath);
        if (adLogFile == null || !adLogFile.exists()) {
            try {
                adLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bufferedWriter = null;
        try {
            // Opened in append mode, so batches from the same day accumulate in one file.
            FileOutputStream fileOutputStream = new FileOutputStream(
                    adLogFile, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    fileOutputStream);
            bufferedWriter = new BufferedWriter(
                    outputStreamWriter);
            // Each line is followed by three CRLF pairs and flushed at once, so lines written
            // before an IOException stay in the file.
            for (String log : logList) {
                bufferedWriter.write(log);
                bufferedWriter.write("\r\n");
                bufferedWriter.write("\r\n");
                bufferedWriter.write("\r\n");
                bufferedWriter.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Cleared after every batch, so isEmpty() reports true between writes.
            this.pendingLogs = null;
        }

    }

    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * Builds the same directory path as writeLogs and returns at once when it is missing or is a
     * plain file. Each file's date is the text between its first 's' and its last '.', which for
     * reqRes<date>.txt is the yyyy-MM-dd part. The limit 259200000 ms equals 3 × 24 × 3600 × 1000.
     * A name that does not parse throws ParseException, which ends the sweep and is caught in the
     * constructor.
     */
    private void cleanOldLogs() throws ParseException {
        String path;
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/fenvezo.sdk" + "/fenvezo.ad.log" + File.separator + appContext.getPackageName();
        } else {
            path = appContext.getFilesDir().getAbsolutePath()
                    + "/fenvezo.sdk" + "/fenvezo.ad.log" + File.separator + appContext.getPackageName();
        }
        File logFiles = new File(path);
        if (!logFiles.exists()) {
            return;
        } else {
            if (logFiles.isFile()) {
                return;
            }
        }

        File[] files = logFiles.listFiles();
        final long curTime = System.currentTimeMillis();
        for (File file : files) {
            String fileName = file.getName();
            int eIndx = fileName.lastIndexOf(".");
            String dateString = fileName.substring(fileName.indexOf("s") + 1, eIndx);
            long creatTime = dateFormat.parse(dateString).getTime();
            // log files older than three days are removed
            if (curTime - creatTime > 259200000L) {
                AdLog.warn("delete old req&rs cache" + dateFormat.format(new Date(creatTime)));
                file.delete();
            }
        }
    }

    /**
     * Setting stopped before interrupting means the loop sees the flag whichever wait the
     * interrupt ends.
     */
    public void stop() {
        stopped = true;
        instance = null;
        // The writer may wait in takeAll on an empty queue; the interrupt ends that wait.
        if (writerThread != null) {
            writerThread.interrupt();
        }
    }

    public boolean isEmpty() {
        return null == pendingLogs || pendingLogs.size() == 0;
    }

    @Override
    public void run() {
        // Recorded so that stop() can interrupt this thread.
        writerThread = Thread.currentThread();
        while (!stopped) {
            try {
                pause(500);
            } catch (InterruptedException ex) {
                // stop() interrupted the pause; the loop ends at its check
                continue;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Blocks until at least one line is queued; an interrupt during that wait yields an
            // empty batch, which writeLogs ignores before the loop re-checks stopped.
            pendingLogs = LogQueue.getInstance().takeAll();
            writeLogs(pendingLogs);
        }
    }
}
