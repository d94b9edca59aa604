/*
 * Shows a toast on the main thread, cancelling the previous one so only the latest message stays
 * visible.
 */
package com.fenvezo.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {
    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final String message, final int duration) {
           // Durations other than LENGTH_SHORT and LENGTH_LONG are ignored without showing
           // anything.
           if (duration != Toast.LENGTH_SHORT && duration != Toast.LENGTH_LONG) {
               return;
          }
         try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                      // The shared toast field is only read and replaced inside this posted
                      // runnable, which runs on the main looper.
                      if (toast != null){
                           toast.cancel();
                       }
                     toast = Toast.makeText(context, message, duration);
                     toast.show();
                }
             });
        } catch (Exception e) {
             e.printStackTrace();
       }
     }
}
