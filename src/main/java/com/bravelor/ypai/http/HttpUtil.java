/*
 * Sends form-encoded POST requests and returns the response body as one string. post fixes both
 * timeouts at 20000 ms and hands off to postWithTimeout. postWithTimeout gets a connection from
 * openConnection, writes data, a sign and a device id, and reads the reply only on HTTP 200. The
 * sign is the current time in milliseconds, encrypted with the two keys the user session supplies.
 * The result is the joined body on 200, an empty string on any other status, and null when an
 * exception is thrown.
 */
package com.bravelor.ypai.http;

import android.content.Context;

import com.bravelor.ypai.crypto.AesCrypto;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * http的工具类
 */
public class HttpUtil {
    /**
     * Compared with the URL scheme in upper case; a scheme not listed here makes valueOf throw, so
     * openConnection returns null.
     */
    public enum HttpProtocolType {HTTP, HTTPS}


    /**
     * 将请求的数据post进去
     *
     * @param data 请求的数据
     * @param api  http api
     * @return 服务器返回字符串
     */
    public static String post(String data, String api, Context context) {
        return postWithTimeout(data, api, context, 20000, 20000);
    }

    /**
     * 带超时时间的post
     *
     * @param data           提交的数据
     * @param api            http api
     * @param connectTimeout 连接超时
     * @param readTimeout    读取超时时间
     */
    public static String postWithTimeout(String data, String api, Context context, int connectTimeout, int readTimeout) {
        // Starts empty so that a non-200 status returns "" while an exception returns null,
        // letting callers tell the two apart.
        String respString = "";
        // If this is null, the first call inside the try throws, and the catch turns that into a
        // null result; the finally checks for null before disconnecting.
        HttpURLConnection httpURLConnection = openConnection(api);
        try {
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            httpURLConnection.setRequestProperty("os_type", "android");
            httpURLConnection.setRequestMethod("POST");
            // Replaces the JSON Content-Type set in openConnection, because the body written below
            // is key=value pairs joined by &.
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.connect();
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());

            // The first two entries are passed to the encryptor as keys[0], keys[1]; an array
            // shorter than two throws and the method returns null.
            String[] keys = UserSession.getInstance().getCryptoKeys(context);

            // data goes into the body as given, with no URL encoding, and writeBytes keeps only
            // the low eight bits of each char, so every piece must be ASCII.
            dataOutputStream.writeBytes("data=" + data + "&sign=" + AesCrypto.encrypt(String.valueOf(System.currentTimeMillis()), keys[0], keys[1]) + "&deviceId=" + com.ishumei.g.a.b());

            dataOutputStream.flush();
            dataOutputStream.close();

            // The logged sign is encrypted again from a fresh timestamp, so it can differ from the
            // sign that was sent.
            LogUtil.print("api=" + api +"?data=" + data + "&sign=" + AesCrypto.encrypt(String.valueOf(System.currentTimeMillis()), keys[0], keys[1])+ "&deviceId=" + com.ishumei.g.a.b());

            int code = httpURLConnection.getResponseCode();
            LogUtil.print("code=" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStreamReader isr = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                String line;
                // readLine drops the line breaks, so a multi-line body comes back joined into a
                // single line.
                while ((line = br.readLine()) != null) {
                    respString += line;
                }
                isr.close();
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return respString;
    }

    //---------------------------------------------连接处理-------------------------------------------//

    /**
     * 打开http网址
     *
     * @param urlString 请求url
     * @return HttpURLConnection
     */
    private synchronized static HttpURLConnection openConnection(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpURLConnection = null;
            // Locale.CHINA fixes the upper-casing whatever the device locale is; for example
            // "https" becomes HTTPS and selects the second case.
            switch (HttpProtocolType.valueOf(url.getProtocol().toUpperCase(Locale.CHINA))) {
                case HTTP:
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    break;
                case HTTPS:
                    // 使用系统默认的证书与主机名校验
                    httpURLConnection = (HttpsURLConnection) url.openConnection();
                    break;
                // Not reached for an unknown scheme, because valueOf has already thrown and the
                // catch returns null.
                default:
                    break;
            }
            // Output must be enabled before postWithTimeout can call getOutputStream to write the
            // POST body.
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(true);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            return httpURLConnection;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
