/*
 * Fetches the poly configuration over HTTP on a background thread and stores it in shared
 * preferences. getConfig reads it back and returns "" until a valid JSON body has been saved.
 * fetchConfig proceeds only if PolyAdUtils allows a pull, no fetch is running and the network is
 * connected. The static fetching flag blocks overlapping fetches until the worker's finally block
 * clears it.
 */
package com.fenvezo.polysdk.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads the poly config JSON and caches it in the "fenvezo_poly_config" preferences under
 * "fenvezo_poly_config_new".
 */
class PolyConfigLoader {

    /**
     * Set before the worker starts and cleared in its finally block, so an exception does not
     * leave it stuck at true.
     */
    private static boolean fetching = false;

    public static String getConfig(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);

        return sharedPreferences.getString("fenvezo_poly_config_new","");
    }

    public static void fetchConfig(final Context context, final String appId){

        if(!PolyAdUtils.shouldPullConfig(context)){
            return;
        }
        if (fetching) {
            return;
        }
        if(!PolyAdUtils.isNetworkConnected(context)){
            return;
        }
        // The pull is recorded before the request starts, whatever its outcome.
        PolyAdUtils.recordConfigPull(context,false);
        fetching = true;

        String configUrl ="https://config.example/api/v1/adm/Appoptimal?appId="+appId+"&queryType=1";

        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream instream = null;
                HttpURLConnection httpURLConnection = null;
                ByteArrayOutputStream outputStream=null;

                try {
                    outputStream=new ByteArrayOutputStream();
                    URL url = new URL(configUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setConnectTimeout(6000);
                    httpURLConnection.setReadTimeout(6000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();

                    // The status code is only logged, and the body is read for any status.
                    // HttpURLConnection.getInputStream throws for error statuses, which lands in
                    // the catch.
                    int responseCode = httpURLConnection.getResponseCode();
                    {
                        AdLog.debug( responseCode + " " + httpURLConnection.getRequestMethod());
                        int read = 0;
                        byte[] bytes = new byte[1024];

                        instream = httpURLConnection.getInputStream();
                        while ((read = instream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, read);
                        }

                        AdLog.debug("poly config== "+outputStream.toString());
                        // Tabs, newlines and carriage returns become spaces, and the result is
                        // trimmed, so the stored value is a single line.
                        saveConfig(context, outputStream.toString().replaceAll("[\\t\\n\\r]"," ").trim());

                    }

                } catch (Exception e) {
                    AdLog.error(e);
                }finally {
                    try {
                        if (instream != null) {
                            instream.close();
                        }
                        if(outputStream!=null)
                            outputStream.close();
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                    fetching = false;
                }
            }
        }).start();
    }

    private static void saveConfig(Context context,String value){

        // Blank bodies and text that does not parse as a JSON object are discarded, so the
        // previously stored config is kept.
        if(!PolyAdUtils.isNotBlank(value)){
            return;
        }
        // 只保存合法的JSON配置
        try{
            new JSONObject(value);
        }catch (Exception e){
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fenvezo_poly_config_new",value);
        editor.putBoolean("polyconfigissuccess",true);
        // commit writes synchronously, on the fetch thread that called saveConfig.
        editor.commit();

    }
}
