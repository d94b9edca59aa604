/*
 * Runs the splash screen and the startup sequence. It clears local billing records, asks for
 * runtime permissions, shows a splash ad and checks for an app update. It then screens out
 * emulators, refreshes the channel list and logs in with stored credentials before opening the
 * main or login screen. The adFinished flag joins two events, the activity being resumed and the
 * ad ending, and checkUpdate starts only on the second of them. Update-check outcomes arrive as
 * message 1 on the handler, which runs the device check and auto-login; a successful login posts
 * message 2 to upload records.
 */
package com.bravelor.ypai.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvezo.polysdk.listener.AdViewListener;
import com.fenvezo.polysdk.view.AdView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.db.BillingRecordDao;
import com.bravelor.ypai.http.task.FenvezoStatTask;
import com.bravelor.ypai.http.task.VersionTask;
import com.bravelor.ypai.http.task.VideoChannelTask;
import com.bravelor.ypai.http.task.LoginTask;
import com.bravelor.ypai.proto.resp.RespChannels;
import com.bravelor.ypai.proto.resp.RespLogin;
import com.bravelor.ypai.proto.resp.RespVersion;
import com.bravelor.ypai.proto.resp.vo.Channel;
import com.bravelor.ypai.util.DateUtil;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.util.UpdateUtils;
import com.bravelor.ypai.util.emulator.EmulatorDetector;
import com.bravelor.ypai.util.json.JsonParser;
import com.bravelor.ypai.util.permission.PermissionHelper;

import java.util.Date;
import java.util.List;

public class LaunchActivity extends BaseActivity {

    private AdView adView;
    private Handler handler;

    /**
     * Requested together in this order. onRequestPermissionsResult reads the results by index, so
     * reordering this array changes which permission each check refers to.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    /**
     * A fire-and-forget report of an ad position and an action code; the callback ignores the
     * reply. The splash ad reports action 1 when shown and 2 when clicked.
     */
    private void reportAdEvent(String pos, String action) {// 上报广告事件
        FenvezoStatTask.AdPositionReportCallback listener = new FenvezoStatTask.AdPositionReportCallback() {
            @Override
            public void onResult(String callbackData) {//上报结果(暂时可忽略)
            }
        };
        new FenvezoStatTask(this, false, listener).execute(pos, action);//调用异步请求数据
    }

    private void initAd(){
        // The ad is shown inside the launch layout's root view. The SDK's file-provider authority
        // is the package name plus .FileProvider.
        adView = new AdView(this, 20151019, FenveZoEnum.FENVEZO_SPLASH.getPos());
        com.fenvezo.sdk.AdView.setFileProviderAuthority(getPackageName() + ".FileProvider");
        adView.setAdContainer((RelativeLayout) findViewById(R.id.rl_launch_root));

        // Only onAdFailed and onAdDismissed advance startup through tryJump. onAdShowFailed just
        // logs, so startup then waits for one of those two.
        adView.setListener(new AdViewListener() {

            @Override
            public void onAdSwitch() {
                LogUtil.log("onAdSwitch:=============");
            }

            @Override
            public void onAdShow() {
                LogUtil.log("onAdShow:=============");
                reportAdEvent(FenveZoEnum.FENVEZO_SPLASH.getPos(), String.valueOf(1));
            }

            @Override
            public void onAdReady() {
                LogUtil.log("onAdReady:=============");
            }

            @Override
            public void onAdFailed(String message) {
                LogUtil.log("onAdFailed:=============" + message);
                tryJump();
            }

            @Override
            public void onAdClick(String message) {
                LogUtil.log("onAdClick:=============" + message);
                reportAdEvent(FenveZoEnum.FENVEZO_SPLASH.getPos(), String.valueOf(2));
            }

            @Override
            public void onAdDismissed() {
                LogUtil.log("onAdDismissed:=============");
                tryJump();
            }

            @Override
            public void onAdShowFailed() {
                LogUtil.log("onAdShowFailed:=============");
            }
        });

    }


    /**
     * Runs on every launch before the permission check. The two date-based deletes receive today's
     * date formatted as yyyy-MM-dd.
     */
    private void initAnalytics() {
        BillingRecordDao.deleteRecords();
        BillingRecordDao.deleteExpiredIncomeStates();
        BillingRecordDao.deleteNoLoginRecords(DateUtil.format(new Date(), "yyyy-MM-dd"));
        BillingRecordDao.deleteFailRecords(DateUtil.format(new Date(), "yyyy-MM-dd"));
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent by checkUpdate when no update is needed or the check cannot be read. An
                    // emulator or an abnormal battery reading closes the app with a toast.
                    // Otherwise, channels are refetched when fewer than two are cached, and
                    // auto-login starts at once without waiting for them.
                    case 1:
                        if (EmulatorDetector.getInstance().isEmulator() || isBatteryAbnormal()) {
                            LogUtil.log("This device is emulator:" + EmulatorDetector.getInstance().getEmulatorInfo());
                            UserSession.getInstance().showToast(LaunchActivity.this, "该应用不能再模拟器上运行");
                            finish();
                        } else {
                            List<Channel> channels = UserSession.getInstance().getChannels(LaunchActivity.this);
                            if(channels == null || channels.size() <= 1){ // 频道列表为空或只有一个时重新下载
                                loadChannels(); // 下载频道
                            }
                            autoLogin();
                        }
                        break;
                    // Posted by autoLogin after a successful login has stored the user data.
                    case 2:
                        uploadRecords();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void goToMain(){
        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLogin(){
        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
        intent.putExtra("to_main", true); // no MainActivity beneath: sign-in starts it
        startActivity(intent);
        finish();
    }

    boolean adFinished; // 第二次调用 tryJump 时才继续启动流程
    /**
     * If onResume runs before the ad ends, its call flips the flag to true, and onAdDismissed or
     * onAdFailed then finds it true and starts checkUpdate. If the ad ends while the activity is
     * paused, that call sets the flag instead, and the next onResume finds it true and starts
     * checkUpdate.
     */
    private void tryJump() {
        LogUtil.log("jump=============="  + adFinished);
        if (adFinished) {
            checkUpdate();
        } else {
            adFinished = true;
        }
    }

    /**
     * With no stored phone or password, the user goes straight to the main screen without logging
     * in. Otherwise the stored credentials are sent to LoginTask. A null reply, a non-success code
     * or an exception while saving sends the user to the login screen instead.
     */
    public void autoLogin() {
        String phone = (String) PreferenceUtils.getPreference(this, "com.ypai.video.PHONE", "");
        String password = (String) PreferenceUtils.getPreference(this, "com.ypai.video.PWD", "");
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            goToMain();
            return;
        }
        new LoginTask(this, false, new LoginTask.Listener() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {
                        RespLogin respLogin = JSON.parseObject(result, RespLogin.class);
                        if (respLogin != null && respLogin.getCode() == 1) {
                            // The user, account, real-name info, token, today's income and config
                            // are all saved to preferences before message 2 is sent and the main
                            // screen opens.
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.USER",
                                    JSON.toJSONString(respLogin.getData().getUser()));
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.ACCOUNT_INFO",
                                    JSON.toJSONString(respLogin.getData().getUser().getUserAccount()));
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.REAL_NAME_INFO",
                                    JSON.toJSONString(respLogin.getData().getUser().getUserRealName()));
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.TOKEN",
                                    respLogin.getData().getUser().getAccessToken());
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.TODAY_INCOME",
                                    respLogin.getData().getCoin());
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.SECONDS_FOR_COIN",
                                    respLogin.getData().getConfig());
                            handler.sendEmptyMessage(2);
                            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                    goToLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    goToLogin();
                }
            }
        }).execute(phone, password);
    }

    /**
     * Every outcome other than a newer version posts message 1 to continue startup. When a newer
     * version exists, the download dialog is shown and the handler is passed to it, and no message
     * 1 is sent here.
     */
    public void checkUpdate() {
        new VersionTask(this, false, new VersionTask.Callback() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {
                        RespVersion respVer = JSON.parseObject(result, RespVersion.class);
                        if (respVer != null && respVer.getCode() == 1) {
                            String newVerName = respVer.getData().getVer();
                            if (UpdateUtils.isNewerVersion(newVerName)) {
                                UpdateUtils.showDownloadDialog(handler, respVer.getData().getContent(), LaunchActivity.this,
                                        respVer.getData().getMust(), respVer.getData().getPath());
                            } else {
                                handler.sendEmptyMessage(1); // 已经是最新版本了
                            }
                        } else {
                            handler.sendEmptyMessage(1); // 未知结果，继续启动流程
                        }
                    } else {
                        handler.sendEmptyMessage(1); // 未知结果，继续启动流程
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1); // 检查升级错误，继续启动流程
                }
            }
        }).execute();
    }

    /**
     * Stores the channel list as a JSON array in preferences only when the code is 1 and the list
     * is not empty. Any failure leaves the cached list untouched and is only printed.
     */
    public void loadChannels() {
        new VideoChannelTask(this, new VideoChannelTask.Callback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        RespChannels channels = (RespChannels) new JsonParser().parse(result, RespChannels.class);
                        if(channels.getCode() == 1 && channels.getData().size() > 0) {
                            String jsonStr = JSONArray.toJSONString(channels.getData());
                            PreferenceUtils.putPreference(LaunchActivity.this, "com.ypai.video.channel", jsonStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Reads the sticky battery broadcast without a receiver. Missing extras default to 99999,
     * which matches neither test. Only a voltage of 0 or 10000 together with a temperature of 0
     * counts as abnormal.
     */
    public boolean isBatteryAbnormal() {
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltageValue = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 99999);
        int temperatureValue = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 99999);
        if ((voltageValue == 0 && temperatureValue == 0) || (voltageValue == 10000 && temperatureValue == 0)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        initHandler();
        initAnalytics();

        // With every permission already granted, the ad starts here. Otherwise the request is
        // made, initAd is never called on that path, and checkUpdate is started from
        // onRequestPermissionsResult.
        final boolean hasPermission = PermissionHelper.getInstance().hasPermissions(this, permissions);

        LogUtil.log("===========hasPermission===========" + hasPermission);
        if(hasPermission){
            initAd();
        }else{
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared so that an ad ending while the activity is in the background only sets the flag,
        // and checkUpdate waits for the next onResume.
        adFinished = false;
    }


    @Override
    protected void onDestroy() {
        // adView is null when permissions had to be requested, because initAd only runs when they
        // were already granted.
        if (adView != null)
            adView.onDestroyAd();

        super.onDestroy();

        // Pairs with the register call in onStart.
        EmulatorDetector.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                try {
                    // Checks indices 0 and 2 to 7, so the WRITE_EXTERNAL_STORAGE result at index 1
                    // does not decide. An empty or short results array throws, and the catch still
                    // starts checkUpdate.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED
                            && grantResults[3] == PackageManager.PERMISSION_GRANTED
                            && grantResults[4] == PackageManager.PERMISSION_GRANTED
                            && grantResults[5] == PackageManager.PERMISSION_GRANTED
                            && grantResults[6] == PackageManager.PERMISSION_GRANTED
                            && grantResults[7] == PackageManager.PERMISSION_GRANTED) {

                        checkUpdate();

                    } else {
                        // Any denied permission among those checked closes the app after the
                        // toast.
                        Toast.makeText(this, "该权限是必须权限,不开启将无法更新使用APP", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    checkUpdate();
                }

                break;
            default:

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause the flag is false unless the ad ended meanwhile, in which case this call
        // starts checkUpdate. The assignment after it leaves the flag true, so the ad's end
        // triggers the jump.
        tryJump();
        adFinished = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on every start; onDestroy unregisters it.
        EmulatorDetector.getInstance().register(this);

    }
}
