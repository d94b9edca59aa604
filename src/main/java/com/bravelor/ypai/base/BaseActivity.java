/*
 * Base activity that loads a coin rate from preferences on creation, lays the window out under the
 * status bar, and reports pause and resume to the analytics agent. Its two upload methods share
 * one pipeline. Each reads today's cached billing rows from BillingRecordDao and turns each row
 * into a ReqUploadCoin priced with the static coinRate. The list is serialised to JSON, encrypted
 * with the session's key and IV, and handed to an UploadCoinTask, whose listener clears the source
 * table when the server replies with code 1. onCreate must run before either upload, since both
 * read coinRate.
 */
package com.bravelor.ypai.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.crypto.AesCrypto;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.db.BillingRecordDao;
import com.bravelor.ypai.bill.VideoBillRecord;
import com.bravelor.ypai.http.task.UploadCoinTask;
import com.bravelor.ypai.proto.req.ReqUploadCoin;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.ui.activity.LoginActivity;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Shared by every subclass and overwritten by each onCreate, so it holds the rate of the most
     * recently created activity. It is null until the first onCreate; before that, an upload stops
     * at its first record inside the catch and sends nothing.
     */
    public static Float coinRate;

    /**
     * Uploads today's rows recorded while logged out, and starts no task when there are none. Any
     * exception while building or encrypting the request is printed and nothing is sent.
     */
    protected void uploadRecords() {
        try {
            List<ReqUploadCoin> reqUploadCoins = new ArrayList<>();
            List<VideoBillRecord> records = BillingRecordDao.getNoLoginRecords();
            LogUtil.log("========records========" + records.size());
            if (records != null && records.size() > 0) {
                for (VideoBillRecord record : records) {
                    ReqUploadCoin reqUploadCoin = new ReqUploadCoin();
                    // Only type 2 records send their video id; every other type sends 0.
                    reqUploadCoin.setId(record.getType() == 2 ? record.getVideoId() : Long.valueOf(0L));
                    reqUploadCoin.setEndTime(record.getEndTime());
                    // Coin is coinRate × viewing duration / 100. With the default preference
                    // 0.167, coinRate is 0.0167, and a duration of 600 gives 0.0167 × 600 / 100 =
                    // 0.1002.
                    reqUploadCoin.setCoin(coinRate.doubleValue() * record.getViewDuration() / 100.0);
                    reqUploadCoin.setLookTime(record.getViewDuration());
                    // Every record is attributed to the current session user, which is a
                    // placeholder with id 0 when no user is stored.
                    reqUploadCoin.setUserId(UserSession.getInstance().getUserInfo(this).getId());
                    reqUploadCoin.setType(record.getType());
                    reqUploadCoins.add(reqUploadCoin);
                }
                UploadCoinTask task = new UploadCoinTask(this, false, new UploadCoinTask.Listener() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            try {
                                Resp resp = JSON.parseObject(result, Resp.class);
                                if (resp != null && resp.getCode() == 1) {
                                    // Passing null deletes every row in the no-login table, not
                                    // only today's rows that were just sent.
                                    BillingRecordDao.deleteNoLoginRecords(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                String reqJsonStr = JSON.toJSONString(reqUploadCoins);
                LogUtil.log(reqJsonStr);
                // The decrypted key set is split on commas; element 0 is used as the AES key and
                // element 1 as the IV.
                String keys[] = UserSession.getInstance().getCryptoKeys(this);
                reqJsonStr = AesCrypto.encrypt(reqJsonStr, keys[0], keys[1]);
                task.execute(reqJsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 999 is acted on: the message is shown, the login screen opens and this activity
     * finishes. Any other code leaves the screen as it is.
     */
    protected void handleLoginExpired(int rspCode, String msg) {
        if (rspCode == 999) {
            UserSession.getInstance().showToast(this, msg);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Same pipeline as uploadRecords, but it reads today's rows from the failed-upload table and
     * clears that whole table on a code 1 reply. An empty list returns before any task is created.
     */
    protected void uploadFailRecords() {
        try {
            List<ReqUploadCoin> reqUploadCoins = new ArrayList<>();
            List<VideoBillRecord> records = BillingRecordDao.getFailRecords();
            if (records != null && records.size() <= 0) {
                return;
            }
            for (VideoBillRecord record : records) {
                ReqUploadCoin reqUploadCoin = new ReqUploadCoin();
                reqUploadCoin.setId(record.getType() == 2 ? record.getVideoId() : Long.valueOf(0L));
                reqUploadCoin.setEndTime(record.getEndTime());
                reqUploadCoin.setCoin(coinRate.doubleValue() * record.getViewDuration() / 100.0);
                reqUploadCoin.setLookTime(record.getViewDuration());
                reqUploadCoin.setUserId(UserSession.getInstance().getUserInfo(this).getId());
                reqUploadCoin.setType(record.getType());
                reqUploadCoins.add(reqUploadCoin);
            }
            UploadCoinTask task = new UploadCoinTask(this, false, new UploadCoinTask.Listener() {
                @Override
                public void onResult(String result) {
                    if (result != null) {
                        try {
                            Resp resp = JSON.parseObject(result, Resp.class);
                            if (resp != null && resp.getCode() == 1) {
                                BillingRecordDao.deleteFailRecords(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            String reqJsonStr = JSON.toJSONString(reqUploadCoins);
            LogUtil.log(reqJsonStr);
            String keys[] = UserSession.getInstance().getCryptoKeys(this);
            reqJsonStr = AesCrypto.encrypt(reqJsonStr, keys[0], keys[1]);
            task.execute(reqJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored value is read as a Float and divided by 10 to get the pricing rate, so 0.167
        // becomes 0.0167.
        float secondsForCoin = (Float) PreferenceUtils.getPreference(this, "com.ypai.video.SECONDS_FOR_COIN", 0.167f);
        coinRate = secondsForCoin / 10;
        // From Lollipop, the layout extends under the status bar through system UI flags. On
        // KitKat, the translucent status flag is set instead. Below KitKat nothing changes.
        // A screen with an action bar gets neither: they would put its content under the bar.
        boolean actionBar = getSupportActionBar() != null;
        if (!actionBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (!actionBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 友盟统计
         */
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onResume(this);
    }
}
