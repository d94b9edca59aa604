/*
 * Holds the logged-in user's state over app preferences. User info, real-name info, the token and
 * the encrypted key set are each read once and kept in static fields. clearSession drops all of
 * these except the key set; channels are reread on every call. Because the caches are static, a
 * value loaded before a login or logout stays in use until clearSession runs. It also decrypts the
 * stored request key set and owns one reused toast.
 */
package com.bravelor.ypai.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bravelor.ypai.crypto.AesCrypto;
import com.bravelor.ypai.proto.resp.vo.Channel;
import com.bravelor.ypai.proto.resp.vo.RealNameInfo;
import com.bravelor.ypai.proto.resp.vo.UserAccount;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.ui.activity.LoginActivity;
import com.bravelor.ypai.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录基本信息
 * 单例模式
 */
public class UserSession {

    private static UserSession instance;
    private static UserInfo userInfo;
    private static RealNameInfo realNameInfo;
    private static UserAccount userAccount;
    private static String token;
    private static String cryptoKeys;
    private static Toast toast;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String decrypt(String data) {
        if (data == null) {
            return null;
        }
        return AesCrypto.decrypt(data, "Ypai2026OuterKey", "Ypai2026OuterIv0");
    }

    /**
     * The preference holds the key set in encrypted form. It is cached as is, decrypted on every
     * call, then split on commas, so callers take index 0 as the key and index 1 as the IV.
     */
    public String[] getCryptoKeys(Context context) {
        if (cryptoKeys == null) {
            cryptoKeys = String.valueOf(PreferenceUtils.getPreference(context,"com.android.KEY_IV","9e6664f67951ea2ad3978532158d9cfebb618ed90781ad530e1f34a02067be78590bb1cece6725e5588f1fcff0a6219a"));
        }
        String keySet = decrypt(cryptoKeys);
        return keySet.split(",");
    }

    /**
     * When no stored JSON parses to a user, a placeholder with id 0 is built and cached, so
     * callers never get null.
     */
    public UserInfo getUserInfo(Context context) {
        if (userInfo == null) {
            String userStr = (String) PreferenceUtils.getPreference(context, "com.ypai.video.USER", "");
            userInfo = JSON.parseObject(userStr, UserInfo.class);
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setId(0l);
        }
        return userInfo;
    }

    public RealNameInfo getRealNameInfo(Context context) {
        if (realNameInfo == null) {
            realNameInfo = JSON.parseObject((String) PreferenceUtils.getPreference(context, "com.ypai.video.REAL_NAME_INFO", ""), RealNameInfo.class);
            if (realNameInfo == null) {
                realNameInfo = new RealNameInfo();
            }
        }
        return realNameInfo;
    }

    /**
     * The crypto keys and the toast are kept; every other cache is reloaded from preferences on
     * its next read.
     */
    public void clearSession() {
        token = null;
        userInfo = null;
        userAccount = null;
        realNameInfo = null;
    }

    /**
     * A stored list replaces the default entirely; the built-in channel with id 1 is returned only
     * when nothing is stored.
     */
    public List<Channel> getChannels(Context context) {
        List<Channel> channels = new ArrayList<>();
        Channel defaultChannel = new Channel();
        defaultChannel.setId(1);
        defaultChannel.setName("社会");
        channels.add(defaultChannel);
        String channelsJsonStr = (String) PreferenceUtils.getPreference(context, "com.ypai.video.channel", "");
        if (channelsJsonStr == null || "".equals(channelsJsonStr)) {
            return channels;
        }
        return JSONArray.parseArray(channelsJsonStr, Channel.class);
    }

    /**
     * The token preference defaults to "0", which counts as logged out.
     */
    public boolean isLoggedIn(Context context) {
        return getToken(context) != null && !"0".equals(getToken(context));
    }

    public String getToken(Context context) {
        if (token == null) {
            token = (String) PreferenceUtils.getPreference(context, "com.ypai.video.TOKEN", "0");
        }
        return token;
    }

    /**
     * 显示提示消息
     */
    public void showToast(Context context, String msg) {
        // One toast is reused, so a new message replaces the text of the current one instead of
        // queueing another. It stays bound to the context it was first created with.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 跳转到登录页面
     */
    public void goToLogin(Activity act) {
        // Failures while starting the login screen are printed and otherwise ignored.
        try {
            Intent intent = new Intent(act, LoginActivity.class);
            act.startActivity(intent);
            act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            act.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
