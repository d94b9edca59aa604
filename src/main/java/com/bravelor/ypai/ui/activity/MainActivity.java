/*
 * Hosts the five-page main screen and counts coins earned by watching: video and task playback
 * time is ticked off in 100 ms steps, credited to a daily income capped at 1000, then saved
 * locally and uploaded. Code outside the class and the two Timer threads drive it by posting
 * numbered messages to the static messageHandler, so all counting and view updates run on the main
 * thread in one switch. Message 0 or 2 starts or stops the coin timer from the playback state, and
 * that timer's ticks arrive as message 1; message 8 opens a 3000 ms task window ticked by message
 * 7. Stopping either timer queues message 3 or 9, which upload the time counted so far and reset
 * it, and calcCoinDelay reads the shared static fields these steps keep.
 */
package com.bravelor.ypai.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.ViewPagerAdapter;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.crypto.AesCrypto;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.db.BillingRecordDao;
import com.bravelor.ypai.bill.VideoBillRecord;
import com.bravelor.ypai.http.task.FenvezoStatTask;
import com.bravelor.ypai.http.task.ActivityCountTask;
import com.bravelor.ypai.http.task.LikeTask;
import com.bravelor.ypai.http.task.NewPersonGiftTask;
import com.bravelor.ypai.http.task.RegistTask;
import com.bravelor.ypai.http.task.ShareTask;
import com.bravelor.ypai.http.task.TaskOverTask;
import com.bravelor.ypai.http.task.TodayViewRecTask;
import com.bravelor.ypai.http.task.UploadCoinTask;
import com.bravelor.ypai.proto.req.ReqUploadCoin;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespNewPersonGiftinfo;
import com.bravelor.ypai.proto.resp.RespTaskOver;
import com.bravelor.ypai.proto.resp.RespTodayRecords;
import com.bravelor.ypai.ui.fragment.CollectionFragment;
import com.bravelor.ypai.ui.fragment.HotFragment;
import com.bravelor.ypai.ui.fragment.MeFragment;
import com.bravelor.ypai.ui.fragment.TaskFragment;
import com.bravelor.ypai.ui.fragment.VideoFragment;
import com.bravelor.ypai.util.DateUtil;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.view.FixedScroller;
import com.bravelor.ypai.view.ViewPagerSlide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    private BottomNavigationViewEx bottomNavigationView;

    private FloatingActionButton activityButton;//活动
    private FloatingActionButton taskButton;//任务

    /**
     * Public and static so other classes can post to this screen without holding a reference to
     * it. It is created in initHandler on the main thread, so every message is handled there, and
     * it is null until onCreate runs.
     */
    public static Handler messageHandler;

    /**
     * The bottom menu item last checked to match the pager page, set in onPageSelected and by
     * message 17.
     */
    private MenuItem selectedMenuItem;
    private ViewPagerAdapter pagerAdapter;

    private ViewPagerSlide viewPager;

    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always shows the toast.
     */
    private long lastBackTime = 0;

    //收益
    private TextView todayIncomeText;
    private ImageView walletIcon;

    /**
     * A cancelled Timer cannot schedule again, so stopCoinTimer nulls both fields and
     * startCoinTimer builds new ones; a non-null coinTimerTask means the coin timer is running.
     */
    private Timer coinTimer = new Timer();
    private TimerTask coinTimerTask = null;

    /**
     * Milliseconds of task time still creditable in the current window: message 8 sets 3000, which
     * is 30 ticks of 100 ms, and each message 7 takes 100 off.
     */
    private static long remainingLookTime = 3000;//任务计时还可加币的时间

    private Timer lookTimer = new Timer();
    private TimerTask lookTimerTask = null;

    /**
     * Playback state last acted on by message 2. It starts at -1, so the first reported state
     * always differs and is acted on; being static, it outlives an activity recreated in the same
     * process.
     */
    private static int playerPreState = -1;

    /**
     * Boxed, yet unboxed in comparisons and sums, so onCreate must load it before any message
     * reads it; the code treats 1000 as the daily cap.
     */
    private static Float todayIncome;//今日收益
    /**
     * Saved through BillingRecordDao and reloaded in onCreate; calcCoinDelay flips it from 0 to 1
     * once the cap is hit, and syncTaskOver can set it back to 0.
     */
    private static int incomeState;//1：已通知今日收益完成

    /**
     * Held by message 2 while it compares and updates playerPreState and starts or stops the coin
     * timer.
     */
    private static final Integer coinLock = 1;

    /**
     * Playback facts for the video last reported by message 0, plus the look time counted since
     * the last upload; all fields are static, so every instance and the handler share them.
     */
    static class PlaybackState {
        private static long videoId;
        private static int playState;//播放状态
        private static long duration;//视频时长
        /**
         * Milliseconds of look time that can still earn coins for this video; message 1 stops
         * crediting once videoLookTime passes it.
         */
        private static long coinDelay;//根据视频时长判断
        private static long videoLookTime;//首页视频此次观看的时间，上传后清0
        private static long taskLookTime;//任务此次观看的时间，上传后清0
    }

    /**
     * Returns how many milliseconds of viewing of this video can still earn coins: twice the
     * duration for clips up to 30 s, otherwise 60 s, minus the view time a stored record already
     * holds. Returns 0 once today's income reaches 1000, and on the first such call marks the
     * income state done and, when logged in, asks the server for the real total.
     */
    private long calcCoinDelay(Long videoId, Long duration) {
        long delay = 0l;
        // Unboxes todayIncome, so onCreate must have loaded it first.
        if (1000.0 <= todayIncome) {
            LogUtil.debug("MainActivity", "是否已通知收入完成:state=" + incomeState + " " + (incomeState == 0));
            // incomeState keeps the save and the server sync to once per reaching of the cap.
            if (incomeState == 0) {
                incomeState = 1;
                BillingRecordDao.saveIncomeState(incomeState);

                if (UserSession.getInstance().isLoggedIn(this)) {
                    //向服务端同步更新任务完成状态
                    syncTaskOver();
                }
            }
            return delay;
        }

        VideoBillRecord record = null;
        // Logged-in and guest viewing are kept in separate records, matching the two save calls in
        // uploadIncome.
        if (UserSession.getInstance().isLoggedIn(this)) {
            record = BillingRecordDao.findRecord(String.valueOf(videoId));
        } else {
            record = BillingRecordDao.findNoLoginRecord(String.valueOf(videoId));
        }
        if (record != null) {
            LogUtil.print("[MainActivity]" + record.toString());
            // Example: a 20 s clip already viewed 25 s gets 40 - 25 = 15 s; one viewed 40 s or
            // more gets 0, and message 2 then does not start the coin timer.
            if (duration <= 30 * 1000) {
                if (record.getViewDuration() < 60 * 1000 && record.getViewDuration() < duration * 2) {
                    delay = duration * 2 - record.getViewDuration();
                }
            } else {
                // Example: a 45 s video viewed 50 s has 60 - 50 = 10 s left; at 60 s or more the
                // delay stays 0.
                if (record.getViewDuration() < 60 * 1000) {
                    delay = 60 * 1000 - record.getViewDuration();
                }
            }
        } else {
            // No record yet: a 20 s clip gets 40 s. Past 30 s, twice the duration is already above
            // 60 s, so the 60 s branch is the one taken; a 45 s video gets 60 s.
            if (duration <= 30 * 1000) {
                delay = duration * 2;
            } else {
                if (duration * 2 < 60 * 1000) {
                    delay = duration * 2;
                } else {
                    delay = 60 * 1000;
                }
            }
        }
        return delay;
    }

    //上报视频播放
    private void reportVideoPlay(final Long videoId) {
        // The result is ignored, so a failed report is neither retried nor shown.
        LikeTask likeTask = new LikeTask(this, false, new LikeTask.Listener() {
            @Override
            public void onResult(String result) {

            }
        });
        likeTask.execute(String.valueOf(videoId), String.valueOf(1));
    }

    //上报视频点击
    private void reportVideoClick(final String videoId) {
        // As with the play report, the result is ignored.
        ShareTask shareTask = new ShareTask(this, false, new ShareTask.Listener() {
            @Override
            public void onResult(String result) {

            }
        });
        shareTask.execute(videoId, String.valueOf(1));
    }

    //上报广告位
    private void reportAdPosition(String pos, String action) {
        // The action is the ad type read from message 16, passed on as text.
        FenvezoStatTask fenvezoStatTask = new FenvezoStatTask(this, false, new FenvezoStatTask.AdPositionReportCallback() {
            @Override
            public void onResult(String result) {

            }
        });
        fenvezoStatTask.execute(pos, action);
    }

    //上报分享次数
    private void reportShare(final String id) {
        // Only one reply matters here: code 999 opens the login screen and closes this one; other
        // non-zero codes and a null reply are ignored.
        ActivityCountTask task = new ActivityCountTask(this, false, new ActivityCountTask.Callback() {
            @Override
            public void onResult(String result) {
                LogUtil.print("分享次数：" + result);
                if (result != null) {
                    Resp resp = JSON.parseObject(result, Resp.class);
                    if (resp.getCode() != 0) {
                        if (resp.getCode() == 999) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                }
            }
        });
        task.execute(id);
    }

    //type：1 任务，2 视频
    private void uploadIncome(int type) {
        // Saves and uploads the look time counted for one kind of viewing, then zeroes it so the
        // same milliseconds are not counted twice. Guests get only a local record; logged-in users
        // get a local record plus an encrypted upload, and a null upload result is kept as a
        // failure record with the request's values.
        try {
            if (type == 1) {
                // Nothing counted since the last upload, so there is nothing to save or send.
                if (PlaybackState.taskLookTime == 0) {
                    return;
                }
            } else {
                if (PlaybackState.videoLookTime == 0) {
                    return;
                }
            }
            if (!UserSession.getInstance().isLoggedIn(this)) {
                if (type == 1) {
                    BillingRecordDao.saveNoLoginRecord(PlaybackState.videoId, type, PlaybackState.taskLookTime);
                    PlaybackState.taskLookTime = 0;
                } else {
                    BillingRecordDao.saveNoLoginRecord(PlaybackState.videoId, type, PlaybackState.videoLookTime);
                    PlaybackState.videoLookTime = 0;
                }
                return;
            }

            List<ReqUploadCoin> list = new ArrayList<>();
            final ReqUploadCoin request = new ReqUploadCoin();
            if (type == 1) {
                BillingRecordDao.saveRecord(PlaybackState.videoId, type, PlaybackState.taskLookTime);
                // Task time carries id 0, as it is not tied to a video.
                request.setId(0l);
                // coinRate is credited once per 100 ms tick, so the coin is rate times ticks: 3000
                // ms of task time is 30 ticks, 30 times coinRate, the same total that messages 7
                // added to todayIncome.
                request.setCoin(coinRate.doubleValue() * PlaybackState.taskLookTime / 100.0);
                request.setLookTime(PlaybackState.taskLookTime);
                // Zeroed before the request is sent, so ticks arriving while it is in flight start
                // a fresh count.
                PlaybackState.taskLookTime = 0;
            } else {
                BillingRecordDao.saveRecord(PlaybackState.videoId, type, PlaybackState.videoLookTime);
                request.setId(PlaybackState.videoId);
                request.setCoin(coinRate.doubleValue() * PlaybackState.videoLookTime / 100.0);
                request.setLookTime(PlaybackState.videoLookTime);
                PlaybackState.videoLookTime = 0;
            }
            request.setUserId(UserSession.getInstance().getUserInfo(this).getId());
            request.setType(type);
            request.setEndTime(System.currentTimeMillis());
            list.add(request);

            UploadCoinTask task = new UploadCoinTask(this, false, new UploadCoinTask.Listener() {
                @Override
                public void onResult(String result) {
                    // The values come from the final request object, since the static counters are
                    // already zero by the time the result arrives.
                    if (result == null) {
                        try {
                            BillingRecordDao.saveFailRecord(request.getId(), request.getType(), request.getLookTime(), request.getEndTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The list holds one entry; it is sent as JSON, AES-encrypted with the two keys the
            // session supplies.
            String content = JSON.toJSONString(list);
            String[] keys = UserSession.getInstance().getCryptoKeys(this);
            task.execute(AesCrypto.encrypt(content, keys[0], keys[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        //"true,日期"：当天已打开过活动页
        String hidden = String.valueOf(PreferenceUtils.getPreference(MainActivity.this, "com.ypai.TODAY_ACTIVITY", "false," + DateUtil.format(new Date(), "yyyy-MM-dd")));
        String[] isTodayActivity = hidden.split(",");

        todayIncomeText = (TextView) findViewById(R.id.tv_today_income);
        walletIcon = (ImageView) findViewById(R.id.iv_wallet_ico);

        viewPager = (ViewPagerSlide) findViewById(R.id.main_view_pager);
        // Gives the pager's scroller a duration of 0, so setCurrentItem switches pages at once.
        FixedScroller fixedScroller = new FixedScroller(this);
        fixedScroller.setScrollDuration(0);
        fixedScroller.setViewPagerScroller(viewPager);
        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.bottom_navigation_view);
        activityButton = (FloatingActionButton) findViewById(R.id.bottom_navigation_activity);
        // Hidden only if opened today: "true,<yesterday>" fails the date check and the button
        // shows again.
        if ("true".equals(isTodayActivity[0]) && DateUtil.format(new Date(), "yyyy-MM-dd").equals(isTodayActivity[1])) {
            activityButton.setVisibility(View.GONE);
        }
        taskButton = (FloatingActionButton) findViewById(R.id.bottom_navigation_task);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        VideoFragment videoFragment = VideoFragment.newInstance(1);
        HotFragment hotFragment = new HotFragment();
        TaskFragment taskFragment = new TaskFragment();
        CollectionFragment collectionFragment = new CollectionFragment();
        MeFragment meFragment = new MeFragment();
        // The add order fixes page indexes 0 to 4, which the tab switch, the buttons, message 17
        // and onPageSelected's menu lookup all rely on.
        pagerAdapter.addFragment(videoFragment);
        pagerAdapter.addFragment(hotFragment);
        pagerAdapter.addFragment(taskFragment);
        pagerAdapter.addFragment(collectionFragment);
        pagerAdapter.addFragment(meFragment);
        //设置Adapter
        viewPager.setAdapter(pagerAdapter);

        bottomNavigationView.a(false);
        bottomNavigationView.c(false);
        bottomNavigationView.b(false);
        bottomNavigationView.setTextVisibility(false);
        bottomNavigationView.setIconSize(26, 26);
        bottomNavigationView.setIconsMarginTop(12);
    }

    private void initListeners() {
        //设置底部导航点击事件
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Tabs 2 to 4 need a login. For a guest, message 17 is queued rather than run at
                // once, so it checks the first item again after this listener returns true and the
                // tapped item has been marked, while the login screen opens.
                switch (item.getItemId()) {
                    case R.id.item_navigation_video:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.item_navigation_hot:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.item_navigation_task:
                        if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                            viewPager.setCurrentItem(2);
                        } else {
                            messageHandler.sendEmptyMessage(17);
                            UserSession.getInstance().goToLogin(MainActivity.this);
                        }
                        break;
                    case R.id.item_navigation_collection:
                        if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                            viewPager.setCurrentItem(3);
                        } else {
                            messageHandler.sendEmptyMessage(17);
                            UserSession.getInstance().goToLogin(MainActivity.this);
                        }
                        break;
                    case R.id.item_navigation_me:
                        if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                            viewPager.setCurrentItem(4);
                        } else {
                            messageHandler.sendEmptyMessage(17);
                            UserSession.getInstance().goToLogin(MainActivity.this);
                        }
                        break;
                }
                return true;

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.print("===================" + position);
                // Keeps the bottom menu in step whether the page changed by swipe or by
                // setCurrentItem; this needs the menu items in the same order as the pages.
                selectedMenuItem = bottomNavigationView.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);
                // Page 4 hides the shared header; every other page shows it.
                if (position == 4) {
                    findViewById(R.id.main_head).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.main_head).setVisibility(View.VISIBLE);
                }
                // Stops any player left running on the page just left; a failure here is only
                // logged.
                try {
                    JCVideoPlayer.releaseAllVideos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        activityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, ActivityWebActivity.class);
                    Bundle bundle = new Bundle();
                    // The address ends with the session token.
                    bundle.putString("activity_url", "https://video-app.example/app/activity/1.0.0/1/activityIndex/" + UserSession.getInstance().getToken(MainActivity.this));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Stores today's date so initViews keeps the button hidden for the rest of the
                    // day.
                    PreferenceUtils.putPreference(MainActivity.this, "com.ypai.TODAY_ACTIVITY", "true," + DateUtil.format(new Date(), "yyyy-MM-dd"));
                    activityButton.setVisibility(View.GONE);
                } else {
                    // Guests are sent back to page 0 before the login screen opens; the task
                    // button does the same.
                    viewPager.setCurrentItem(0);
                    UserSession.getInstance().goToLogin(MainActivity.this);
                }
            }
        });
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                    viewPager.setCurrentItem(2);
                } else {
                    viewPager.setCurrentItem(0);
                    UserSession.getInstance().goToLogin(MainActivity.this);
                }
            }
        });
        todayIncomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExplainDialog();
            }
        });
        walletIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallet opens page 4 for logged-in users only.
                if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                    MainActivity.this.viewPager.setCurrentItem(4);
                } else {
                    UserSession.getInstance().goToLogin(MainActivity.this);
                }
            }
        });
    }

    private void initHandler() {
        // A Handler built with no looper binds to the calling thread's; onCreate calls this on the
        // main thread, so ticks posted from Timer threads are handled there.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Stores the new state, then falls through into case 2 to start or stop the
                    // coin timer; it also queues a separate message 2. Setting remainingLookTime
                    // to 0 makes the next task tick stop the task timer.
                    case 0://播放状态变化，随后继续执行加币计时判断
                        Bundle playState = message.getData();

                        PlaybackState.videoId = playState.getLong("videoId");
                        PlaybackState.playState = playState.getInt("playState");
                        PlaybackState.duration = playState.getLong("duration");
                        LogUtil.debug("VIDEO_PLAY", String.format("videoID=%s,playerState=%s,playerPreState=%s", PlaybackState.videoId, PlaybackState.playState, MainActivity.playerPreState));
                        sendHandlerMessage(2);
                        if (PlaybackState.playState == 2) {
                            reportVideoPlay(PlaybackState.videoId);
                        }
                        remainingLookTime = 0l;
                    case 2://根据播放状态开启或停止加币计时
                        synchronized (coinLock) {
                            // Acts only on a change of state, so repeated reports of the same
                            // state do nothing. When calcCoinDelay returns 0 the break skips
                            // updating playerPreState, so a later message checks again.
                            if (PlaybackState.playState != playerPreState) {
                                if (PlaybackState.playState == 2) {
                                    PlaybackState.coinDelay = calcCoinDelay(PlaybackState.videoId, PlaybackState.duration);
                                    LogUtil.print("[VIDEO_PLAY]VideoID=" + PlaybackState.videoId + " 可加币时间:" + PlaybackState.coinDelay);
                                    if (PlaybackState.coinDelay <= 0) {
                                        break;
                                    }
                                    startCoinTimer();
                                }
                                playerPreState = PlaybackState.playState;
                                // Any state other than 2 stops the timer, which queues message 3
                                // to save and upload the look time.
                                if (PlaybackState.playState != 2) {
                                    stopCoinTimer();
                                }
                            }
                        }
                        break;
                    case 1://视频加币计时
                        // One coin tick: 100 ms more look time and one coinRate added. Example:
                        // with coinDelay 15000 and videoLookTime starting at 0, ticks at 100
                        // through 15000 credit 150 times, and the next tick stops the timer.
                        PlaybackState.videoLookTime = PlaybackState.videoLookTime + 100;
                        if (PlaybackState.videoLookTime <= PlaybackState.coinDelay &&
                                todayIncome < 1000) {
                            todayIncome += coinRate;
                            todayIncomeText.setText(String.format("%.4f", todayIncome));
                            // The detail screens expose static handlers; when one exists it gets
                            // the same four-decimal income text, so its display matches this one.
                            if (VerticalDetailActivity.incomeHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("coinCount", String.format("%.4f", todayIncome));
                                msg.setData(bundle);
                                VerticalDetailActivity.incomeHandler.sendMessage(msg);
                            }
                            if (VideoDetailActivity.incomeHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("coinCount", String.format("%.4f", todayIncome));
                                msg.setData(bundle);
                                VideoDetailActivity.incomeHandler.sendMessage(msg);
                            }
                        } else {
                            LogUtil.debug("MainActivity", "当前视频已达可加币上线或者今日收益已达上线");
                            // Stopping queues message 3, which uploads the time counted so far.
                            stopCoinTimer();
                        }
                        break;
                    case 7://任务加币计时
                        // Window used up, or cleared by message 0: stopping queues message 9 to
                        // upload the task time.
                        if (remainingLookTime <= 0) {
                            stopLookTimer();
                            break;
                        }
                        PlaybackState.taskLookTime = PlaybackState.taskLookTime + 100;
                        if (todayIncome >= 1000) {
                            LogUtil.debug("MainActivity", "今日收益已达上线");
                            stopLookTimer();
                            break;
                        }
                        todayIncome += BaseActivity.coinRate;
                        todayIncomeText.setText(String.format("%.4f", todayIncome));

                        // Example: a fresh window of 3000 credits 30 ticks; the 31st tick sees 0
                        // and stops.
                        remainingLookTime -= 100;
                        break;
                    case 3://保存视频收益
                        LogUtil.debug("MainActivity", String.format("[VIDEO_PLAY]videoID=%s,playerState=%s,playerPreState=%s", PlaybackState.videoId, PlaybackState.playState, MainActivity.playerPreState));
                        // Stores the income before uploading, so message 18 and a later onCreate
                        // read the value shown now.
                        PreferenceUtils.putPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", todayIncome);
                        uploadIncome(2);
                        break;
                    case 8://开启任务计时
                        if (todayIncome >= 1000) {
                            LogUtil.debug("MainActivity", "今日收益已达上线");
                            stopLookTimer();
                            break;
                        }
                        // The window is reset on each message 8 even while a look timer runs, so
                        // repeated messages extend it. A new look timer starts only when neither
                        // timer is running, so a task window does not open while video coins are
                        // counted.
                        remainingLookTime = 3000;
                        if (lookTimer != null && lookTimerTask != null) {
                            break;
                        }
                        if (coinTimer != null && coinTimerTask != null) {
                            break;
                        }
                        startLookTimer();
                        break;
                    case 9://保存任务收益
                        // Uploads the task time first, then stores the income.
                        uploadIncome(1);
                        PreferenceUtils.putPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", todayIncome);
                        break;
                    case 17://回到首页
                        // Used by the tab switch to send guests back to the first page.
                        viewPager.setCurrentItem(0);
                        selectedMenuItem = bottomNavigationView.getMenu().getItem(0);
                        selectedMenuItem.setChecked(true);
                        break;
                    case 18://刷新今日收益
                        // Rereads the stored income, so code that writes the preference elsewhere
                        // can refresh this display.
                        todayIncome = (Float) PreferenceUtils.getPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", 0f);
                        todayIncomeText.setText(String.format("%.4f", todayIncome));
                        break;
                    case 5:
                        Bundle data = message.getData();
                        // The bundle carries the video id as a string under "videoId".
                        String videoId = data.getString("videoId");
                        reportVideoClick(videoId);
                        break;
                    case 16:
                        Bundle adPosition = message.getData();
                        String pos = adPosition.getString("pos");
                        int action = adPosition.getInt("type");
                        reportAdPosition(pos, String.valueOf(action));
                        break;
                    case 6:
                        LogUtil.print("===============分享次数加一==============");
                        Bundle bundle = message.getData();
                        // The bundle carries the shared item's id as a string under "id".
                        String resId = bundle.getString("id");
                        reportShare(resId);
                        break;
                }

            }
        };
    }

    /**
     * Copies the server's per-video view times for today into local records of type 2, so
     * calcCoinDelay also counts view time the server already holds. onCreate calls it only when no
     * record for today is stored locally.
     */
    private void fetchTodayRecords() {
        TodayViewRecTask task = new TodayViewRecTask(this, false, new TodayViewRecTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        RespTodayRecords todayRecords = JSON.parseObject(result, RespTodayRecords.class);
                        // This endpoint signals success with code 1.
                        if (todayRecords != null && todayRecords.getCode() == 1) {
                            Map<Long, Long> videoMap = todayRecords.getData().getVideoMap();
                            for (Long key : videoMap.keySet()) {
                                LogUtil.debug("MainActivity", String.format("videoId=%s,type=%s,viewTime=%s", key, 2, videoMap.get(key)));
                                BillingRecordDao.saveRecord(key, 2, videoMap.get(key));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Asks the server for today's income once the local cap is hit. A reply below 1000 reopens
     * earning by setting the income state back to 0 and showing and storing the server figure;
     * 1000 or more shows and stores exactly 1000. Any other non-null reply, including one that
     * fails to parse, saves income state 1; a null reply saves nothing.
     */
    private void syncTaskOver() {
        TaskOverTask task = new TaskOverTask(this, false, new TaskOverTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        RespTaskOver respTaskOver = JSON.parseObject(result, RespTaskOver.class);
                        if (respTaskOver != null && respTaskOver.getCode() == 1) {
                            PreferenceUtils.putPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", respTaskOver.getData());
                            if (respTaskOver.getData() < 1000) {
                                BillingRecordDao.saveIncomeState(0);
                                MainActivity.incomeState = 0;

                                todayIncomeText.setText(String.format("%.4f", respTaskOver.getData()));
                                PreferenceUtils.putPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", respTaskOver.getData());

                                // Returns early so the state-1 save at the end does not undo the 0
                                // just stored.
                                return;
                            } else {
                                todayIncomeText.setText(String.format("%.4f", 1000d));
                                PreferenceUtils.putPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", 1000d);
                            }
                        }
                        BillingRecordDao.saveIncomeState(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BillingRecordDao.saveIncomeState(1);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Each field is checked, so this works when nothing is running; it still queues message 3
     * every time, and uploadIncome then returns at once if no look time was counted.
     */
    private void stopCoinTimer() {
        if (coinTimer != null) {
            coinTimer.cancel();
            coinTimer = null;
        }

        if (coinTimerTask != null) {
            coinTimerTask.cancel();
            coinTimerTask = null;
        }
        sendHandlerMessage(3);
    }

    /**
     * Same shape for the task timer; it queues message 9 every time.
     */
    private void stopLookTimer() {
        if (lookTimer != null) {
            lookTimer.cancel();
            lookTimer = null;
        }

        if (lookTimerTask != null) {
            lookTimerTask.cancel();
            lookTimerTask = null;
        }
        sendHandlerMessage(9);
    }

    /**
     * The content is set on the dialog's window after show(), replacing the default alert layout;
     * clearing FLAG_ALT_FOCUSABLE_IM lets that content work with the soft keyboard.
     */
    private void showExplainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_explain_dialog, null);
        Button ivKnow = (Button) view.findViewById(R.id.btn_i_know);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ivKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void checkNewPersonGift() {
        // A stored 1 means the gift was already claimed on this device, so no request is sent.
        int personGift = Integer.valueOf(PreferenceUtils.getPreference(MainActivity.this, "com.ypai.NEW_PERSON_GIFT", 0).toString());
        LogUtil.debug("GIFT", "GIFT personGift1:" + personGift);
        if (personGift == 1) {
            return;
        }
        NewPersonGiftTask task = new NewPersonGiftTask(MainActivity.this, false, new NewPersonGiftTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        RespNewPersonGiftinfo respNewPersonGiftinfo = JSON.parseObject(result, RespNewPersonGiftinfo.class);
                        if (respNewPersonGiftinfo != null && respNewPersonGiftinfo.getCode() == 1) {
                            Integer personGift = respNewPersonGiftinfo.getData();
                            // The server's data of 1 is taken the same way, as already claimed;
                            // any other value shows the gift dialog.
                            if (personGift != 1) {
                                LogUtil.debug("GIFT", "GIFT giftinfo.getData:" + personGift);
                                showPersonGiftDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.execute();
    }

    private void showPersonGiftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.translate_dialog);
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_person_gift_dialog, null);
        ImageView imgPersonGift = (ImageView) view.findViewById(R.id.img_person_gift);
        imgPersonGift.setImageResource(R.drawable.person_gift);
        // The cast needs R.drawable.person_gift to be an animation list; it starts before the
        // dialog shows.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgPersonGift.getDrawable();
        animationDrawable.start();
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        imgPersonGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, then the claim is sent; this is the only caller of
                // receiveNewPersonGift.
                dialog.dismiss();
                receiveNewPersonGift();
            }
        });
    }

    //领取新用户礼包
    private void receiveNewPersonGift() {
        // On success the local flag is set, so checkNewPersonGift skips the server next time. A
        // parse error shows a network-error toast; any other failure is silent.
        RegistTask registTask = new RegistTask(MainActivity.this, true, new RegistTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        RespNewPersonGiftinfo respNewPersonGiftinfo = JSON.parseObject(result, RespNewPersonGiftinfo.class);
                        if (respNewPersonGiftinfo != null && respNewPersonGiftinfo.getCode() == 1) {
                            PreferenceUtils.putPreference(MainActivity.this, "com.ypai.NEW_PERSON_GIFT", 1);//新人礼包就领取一次
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UserSession.getInstance().showToast(MainActivity.this, "网络错误");
                    }
                }
            }
        });
        registTask.execute();
    }

    /**
     * Called from the Timer threads as well as the main thread; Message.obtain reuses pooled
     * messages. Does nothing until initHandler has created the handler.
     */
    public void sendHandlerMessage(int what) {
        if (messageHandler != null) {
            Message message = Message.obtain(messageHandler, what);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Builds a new timer and task when stopCoinTimer has cleared them, then posts message 1 every
     * 100 ms after a 10 ms delay. Message 2 calls it only when the state changes to 2.
     */
    public void startCoinTimer() {
        if (coinTimer == null) {
            coinTimer = new Timer();
        }
        if (coinTimerTask == null) {
            coinTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHandlerMessage(1);
                }
            };
        }
        if (coinTimer != null && coinTimerTask != null) {
            coinTimer.schedule(coinTimerTask, 10, 100);
        }
    }

    /**
     * Same shape for task time, posting message 7 every 100 ms; message 8 calls it only when
     * neither timer is running.
     */
    public void startLookTimer() {
        if (lookTimer == null) {
            lookTimer = new Timer();
        }
        if (lookTimerTask == null) {
            lookTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHandlerMessage(7);
                }
            };
        }
        if (lookTimer != null && lookTimerTask != null) {
            lookTimer.schedule(lookTimerTask, 10, 100);
        }
    }

    /**
     * 双击退出函数
     */
    public void exitOnDoubleBack() {
        // A press more than 2000 ms after the last toast shows the toast again: presses at 0 and
        // 1500 ms exit, presses at 0 and 2500 ms only toast twice.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            UserSession.getInstance().showToast(this, getResources().getString(R.string.again_exit));
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
            // Stopping the timers queues the save and upload of the look time counted so far
            // (messages 3 and 9); the process ends after them, once the tasks' serial executor has
            // sent the uploads, back on the main thread, where an upload's result is handled.
            stopCoinTimer();
            stopLookTimer();
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The coin timer stops, queuing the upload of counted video time, even when the player
        // then takes the back press.
        stopCoinTimer();
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views come first, since listeners attach to them; the handler is created after, as
        // listeners reach it only when events arrive. Any failure is printed and the screen stays
        // partly set up.
        try {
            initViews();
            initListeners();
            initHandler();
            // Loaded before any playback message can arrive, since calcCoinDelay and the tick
            // messages unbox todayIncome.
            incomeState = BillingRecordDao.getTodayIncomeState();
            todayIncome = (Float) PreferenceUtils.getPreference(MainActivity.this, "com.ypai.video.TODAY_INCOME", 0f);
            todayIncomeText.setText(String.format("%.4f", todayIncome));
            if (UserSession.getInstance().isLoggedIn(MainActivity.this)) {
                checkNewPersonGift();
                Long todayCount = BillingRecordDao.countTodayRecords();
                LogUtil.debug("MainActivity", String.format("today records count:%s", todayCount));
                // A null and a zero count both trigger the fetch.
                if (todayCount == null || todayCount <= 0) {
                    fetchTodayRecords();
                }
                uploadFailRecords();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including Timer ticks, so none run after the screen is gone; the
        // static messageHandler itself stays set.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A full-screen or tiny player takes the back key first, to go back to the list.
            if (JCVideoPlayer.backPress()) {
                return true;
            }
            // Back presses the player did not take go to the double-press exit.
            exitOnDoubleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the video coin timer, queuing message 3 to save and upload, and
        // releases every player.
        stopCoinTimer();
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
