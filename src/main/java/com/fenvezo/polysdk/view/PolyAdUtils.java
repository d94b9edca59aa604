package com.fenvezo.polysdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvezo.polysdk.model.AdInfo;
import com.android.oad.OadFileUtil;
import com.android.oad.OadLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class PolyAdUtils {

    /**
     * 加载指定图片文件
     */
    public static Bitmap loadBitmap(String picName) {
        InputStream is = PolyAdUtils.class.getResourceAsStream("/res/" + picName);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * @param slotId    广告位ID
     * @param adType    广告类型
     * @return 按分配比例随机选中的渠道配置，可能为 null
     */
    public static AdInfo pickAdConfig(Context context, String slotId, int adType) {
        AdInfo adConfig = null;
        AdInfo channel0Config = null, baiduConfig = null, gdtConfig = null, fenvezoConfig = null, oadConfig = null;
        float channel0devide = 0, baidudevide = 0, fenvezodevide = 0, gdtdevide = 0, oaddevide = 0;
        float totaldevide = 0;
        double random;
        int feed_type = 0;//广告类型
        String slotConfig = PolyConfigLoader.getConfig(context);
        try {
            JSONObject json = new JSONObject(slotConfig);
            AdLog.debug(slotConfig);
            JSONObject result = json.getJSONObject("result");
            JSONArray slots = result.getJSONArray("Slots");
            switch (adType) {
                case AdConfig.AD_TYPE_BANNER:
                    feed_type = 1;
                    break;
                case AdConfig.AD_TYPE_SPLASH:
                    feed_type = 2;
                    break;
                case AdConfig.AD_TYPE_INTERSTITIAL:
                    feed_type = 3;
                    break;
                case AdConfig.AD_TYPE_FASTSPLASH:
                    feed_type = 2;
                    break;
                case 4:
                    feed_type = 4;
                    break;
                default:
                    feed_type = 0;
                    break;
            }
            JSONArray configArr = new JSONArray();

            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slotRoot = slots.getJSONObject(i);
                if (feed_type == 0) {//类型为0时不选取任何配置
                    break;
                } else if (Integer.parseInt(slotRoot.getString("type")) == feed_type && slotRoot.getString("adroiid").equals(slotId)) {
                    configArr = slotRoot.getJSONArray("config");
                    break;
                } else {
                    continue;
                }
            }

            if (configArr != null && configArr.length() > 0) {
                for (int j = 0; j < configArr.length(); j++) {
                    JSONObject conf = configArr.getJSONObject(j);
                    int channel = Integer.parseInt(conf.getString("channel"));//当前分配比例渠道

                    if (channel == 0) {
                        channel0devide = Float.valueOf(conf.getString("devide"));
                        channel0Config = new AdInfo(conf.getString("appid"), conf.getString(""), channel0devide, 0, "");
                    } else if (channel == 32) {
                        fenvezodevide = Float.valueOf(conf.getString("devide"));
                        fenvezoConfig = new AdInfo(conf.getString("appid"), conf.getString(""), fenvezodevide, 32, "");
                    } else if (channel == 34) {
                        gdtdevide = Float.valueOf(conf.getString("devide"));
                        gdtConfig = new AdInfo(conf.getString("appid"), conf.getString(""), gdtdevide, 34, "");
                    } else if (channel == 35) {
                        baidudevide = Float.valueOf(conf.getString("devide"));
                        baiduConfig = new AdInfo(conf.getString("appid"), conf.getString(""), baidudevide, 35, "");
                    } else if (channel == 30) {
                        oaddevide = Float.valueOf(conf.getString("devide"));
                        oadConfig = new AdInfo(conf.getString("appid"), conf.getString(""), oaddevide, 30, "");
                    } else {
                        continue;
                    }
                }
                totaldevide = channel0devide + fenvezodevide + gdtdevide + baidudevide + oaddevide;
            }
            random = Math.random();
            //此处 * 1000 后 +  1 为了不出现0、 * 1000  增加整数部分
            int rand = (int) (random * 1000 * totaldevide) + 1;
            if (rand > 0 && rand <= channel0devide * 1000) {
                adConfig = channel0Config;
            } else if (rand > channel0devide * 1000 && rand <= (channel0devide + fenvezodevide) * 1000) {
                adConfig = fenvezoConfig;
            } else if (rand > (channel0devide + fenvezodevide) * 1000 && rand <= (channel0devide + fenvezodevide + gdtdevide) * 1000) {
                adConfig = gdtConfig;
            } else if (rand > (channel0devide + fenvezodevide + gdtdevide) * 1000 && rand <= (channel0devide + fenvezodevide + gdtdevide + baidudevide) * 1000) {
                adConfig = baiduConfig;
            } else if (rand > (channel0devide + fenvezodevide + gdtdevide + baidudevide) * 1000 && rand <= totaldevide * 1000) {
                adConfig = oadConfig;
            } else {
                adConfig = null;
            }
            if (adConfig != null) {
                AdLog.debug(adConfig.getAppId() + "---" + adConfig.getSlotId() + "---" + adConfig.getPlatform() + "----" + adConfig.getPriority() + "----" + adConfig.getWeight());
            }
        } catch (Exception e) {
            AdLog.debug(e);
        }
        return adConfig;
    }

    public static void recordConfigPull(Context context, boolean success) {
        int count;
        SharedPreferences prefs = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        count = prefs.getInt("polyconfigpullcount", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (success) {
            count = 0;
            editor.putInt("polyconfigpullcount", count);
            editor.putBoolean("polyconfigissuccess", true);
        } else {
            count++;
            editor.putInt("polyconfigpullcount", count);
        }
        editor.putLong("polyconfigpulltime", System.currentTimeMillis());
        editor.commit();
    }

    public static void showFullScreenView(WindowManager windowManager, final Context context, View view) {
        try {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            layoutParams.width = width;
            layoutParams.height = height;
            view.setPadding(0, getStatusBarHeight(context), 0, 0);
            windowManager.addView(view, layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean shouldPullConfig(Context context) {
        boolean ok = false;
        long savedTime;
        boolean success;
        int count;
        SharedPreferences prefs = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        savedTime = prefs.getLong("polyconfigpulltime", 0);
        success = prefs.getBoolean("polyconfigissuccess", false);
        SharedPreferences.Editor editor = prefs.edit();
        int time[] = PolyHelper.getHourAndMinute(savedTime);
        long thresholdTime = ((23 - time[0]) * 60 + (60 - time[1])) * 60 * 1000;//上次请求时间距当天结束的时差
        long sinceLastPull = System.currentTimeMillis() - savedTime;//当前时间与上次请求时差
        count = prefs.getInt("polyconfigpullcount", 0);
        if (sinceLastPull > thresholdTime) {
            count = 0;
            success = false;
            editor.putInt("polyconfigpullcount", count);
            editor.putBoolean("polyconfigissuccess", success);
            editor.commit();
        }
        if (count < 3) {
            if (!success) {
                ok = true;
            }
        } else {
            ok = false;
        }
        return ok;
    }

    public static boolean isNotBlank(String message) {
        return message != null && !"".equals(message.trim());
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isNetAvailable = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo netinfo = cm.getActiveNetworkInfo();
                if (netinfo != null && netinfo.isConnected()) {
                    isNetAvailable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.error("The android.permission.ACCESS_NETWORK_STATE needed!");
            return false;
        }

        return isNetAvailable;
    }

    private static boolean initialized = false;

    public static void reportDeviceInfo(Context context) {
        if (initialized) return;
        initialized = true;
        String androidId = "", deviceId = "", imsi = "", operatorName = "", phoneNumber = "", ip = "", mac = "";
        int networkType = 0;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e1) {
            }
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e2) {
            }
            try {
                imsi = tm.getSubscriberId();
            } catch (Exception e3) {
            }
            try {
                operatorName = tm.getNetworkOperatorName();
            } catch (Exception e4) {
            }
            try {
                phoneNumber = tm.getLine1Number();
            } catch (Exception e5) {
            }
            try {
                networkType = tm.getNetworkType();
            } catch (Exception e6) {
            }
            ip = OadFileUtil.getLocalIp(context);
            mac = OadFileUtil.getMacByHost(ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("imei", deviceId);
            userInfo.put("imsi", imsi);
            userInfo.put("andid", androidId);
            userInfo.put("mac", mac);
            userInfo.put("", ip);
            userInfo.put("", Build.SERIAL);
            userInfo.put("optname", operatorName);
            userInfo.put("nettpy", networkType);
            userInfo.put("pnumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userInfoJson = userInfo.toString();
        AdLog.debug("OAD user info: " + userInfoJson);
        OadLoader.setUserInfo(userInfoJson);
    }

    public static int getStatusBarHeight(Context context) {
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimen).toString());
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            return 40;
        }
    }
}
