/*
 * Shows a task screen with six one-time reward tasks and two daily tasks, plus a progress bar for
 * today's income. onCreateView inflates the layout once and caches it, initViews binds every view
 * and click listener, and refreshAll then starts both task requests and recomputes the progress
 * bar. Each request callback parses the reply with fastjson and fills fixed text views by list
 * position, greying out a task's button when its status is 1. onResume repeats refreshAll, so the
 * first display runs the requests twice: once from onCreateView and once from onResume. Clicks
 * either open another activity or send a message to MainActivity's static handler.
 */
package com.bravelor.ypai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.DayTask;
import com.bravelor.ypai.http.task.OnceTask;
import com.bravelor.ypai.proto.resp.RespOnceTask;
import com.bravelor.ypai.proto.resp.vo.UserOnceTask;
import com.bravelor.ypai.ui.activity.ActivityWebActivity;
import com.bravelor.ypai.ui.activity.FriendActivity;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.UserMessageActivity;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PreferenceUtils;

import java.text.DecimalFormat;

/**
 * Acts as the click listener for all eight task buttons and both images, so onClick separates them
 * by view id.
 */
public class TaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the inflated layout across view destruction, so onCreateView can hand back the same
     * tree and keep the text and button states already set on it.
     */
    private View rootView;
    /**
     * Set from getActivity() in initViews and null before that, so every method using it needs
     * initViews to have run first.
     */
    private Context context;

    /**
     * These are the one-time task buttons, tied in this order to entries 0 to 5 of the reply read
     * in loadOnceTasks.
     */
    private Button btnSendVideo, btnShareTask, btnSendAutonym, btnSendLike, btnSendInvite, btnSendBindWechat;
    /**
     * These are the daily task buttons, tied to entries 0 and 1 of the reply read in loadDayTasks.
     */
    private Button btnDayTask, btnDayWatch;
    private ProgressBar progressBar;
    private TextView tvTaskSchedule;
    /**
     * In every tvOnce field the last word picks the column: One shows the name, Two the
     * description and Three the coin amount. One to Six are one-time tasks and Seven and Eight are
     * daily tasks.
     */
    private TextView tvOnceOneOne, tvOnceOneTwo, tvOnceTwoOne, tvOnceTwoTwo, tvOnceFourOne, tvOnceFourTwo, tvOnceSixOne, tvOnceSixTwo, tvOnceFourThree, tvOnceSixThree;
    private TextView tvOnceOneThree, tvOnceTwoThree;
    private TextView tvOnceThreeOne, tvOnceThreeTwo, tvOnceFiveOne, tvOnceFiveTwo, tvOnceFiveThree;
    private TextView tvOnceThreeThree;
    private TextView tvOnceSevenOne, tvOnceSevenTwo, tvOnceSevenThree, tvOnceEightOne, tvOnceEightTwo, tvOnceEightThree;

    private ImageView imgWelfare;
    private ImageView imgShare;

    /**
     * This layout is only made visible from loadOnceTasks, after the first task's name has been
     * set.
     */
    private LinearLayout linLayout;


    /**
     * Nothing in this class re-enables a button. Because rootView is cached, a button marked here
     * stays grey and disabled for as long as the fragment keeps that view. A disabled button also
     * no longer delivers clicks to onClick.
     */
    private void markAccomplished(Button button) {
        button.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_focus_gray_bg));
        button.setText(R.string.task_accomplish);
        button.setEnabled(false);
    }

    /**
     * The two requests run independently, so their callbacks may land in either order.
     * updateProgress reads a stored preference and never waits for them.
     */
    private void refreshAll() {
        loadOnceTasks();
        loadDayTasks();
        updateProgress();
    }

    /**
     * This must run before refreshAll, because the callbacks and updateProgress write to the
     * fields assigned here.
     */
    private void initViews() {
        context = getActivity();

        btnSendVideo = rootView.findViewById(R.id.btn_send_video);
        btnSendVideo.setOnClickListener(this);
        btnShareTask = rootView.findViewById(R.id.btn_share_task);
        btnShareTask.setOnClickListener(this);
        btnSendAutonym = rootView.findViewById(R.id.btn_send_autonym);
        btnSendAutonym.setOnClickListener(this);
        btnSendLike = rootView.findViewById(R.id.btn_send_like);
        btnSendLike.setOnClickListener(this);
        btnSendInvite = rootView.findViewById(R.id.btn_send_invite);
        btnSendInvite.setOnClickListener(this);
        btnSendBindWechat = rootView.findViewById(R.id.btn_send_bind_wechat);
        btnSendBindWechat.setOnClickListener(this);
        btnDayTask = rootView.findViewById(R.id.btn_day_task);
        btnDayTask.setOnClickListener(this);
        btnDayWatch = rootView.findViewById(R.id.btn_day_watch);
        btnDayWatch.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.pro_bar);
        tvTaskSchedule = rootView.findViewById(R.id.tx_tasks_chedule);


        tvOnceOneOne = rootView.findViewById(R.id.tx_once_one_one);
        tvOnceOneTwo = rootView.findViewById(R.id.tx_once_one_two);
        tvOnceOneThree = rootView.findViewById(R.id.tx_once_one_three);

        tvOnceTwoOne = rootView.findViewById(R.id.tx_once_two_one);
        tvOnceTwoTwo = rootView.findViewById(R.id.tx_once_two_two);
        tvOnceTwoThree = rootView.findViewById(R.id.tx_once_two_three);

        tvOnceThreeOne = rootView.findViewById(R.id.tx_once_three_one);
        tvOnceThreeTwo = rootView.findViewById(R.id.tx_once_three_two);
        tvOnceThreeThree = rootView.findViewById(R.id.tx_once_three_three);

        tvOnceFourOne = rootView.findViewById(R.id.tx_once_four_one);
        tvOnceFourTwo = rootView.findViewById(R.id.tx_once_four_two);
        tvOnceFourThree = rootView.findViewById(R.id.tx_once_four_three);

        tvOnceFiveOne = rootView.findViewById(R.id.tx_once_five_one);
        tvOnceFiveTwo = rootView.findViewById(R.id.tx_once_five_two);
        tvOnceFiveThree = rootView.findViewById(R.id.tx_once_five_three);

        tvOnceSixOne = rootView.findViewById(R.id.tx_once_six_one);
        tvOnceSixTwo = rootView.findViewById(R.id.tx_once_six_two);
        tvOnceSixThree = rootView.findViewById(R.id.tx_once_six_three);

        tvOnceSevenOne = rootView.findViewById(R.id.tx_once_seven_one);
        tvOnceSevenTwo = rootView.findViewById(R.id.tx_once_seven_two);
        tvOnceSevenThree = rootView.findViewById(R.id.tx_once_seven_three);

        tvOnceEightOne = rootView.findViewById(R.id.tx_once_eight_one);
        tvOnceEightTwo = rootView.findViewById(R.id.tx_once_eight_two);
        tvOnceEightThree = rootView.findViewById(R.id.tx_once_eight_three);


        imgWelfare = rootView.findViewById(R.id.img_welfare);
        imgWelfare.setOnClickListener(this);

        imgShare = rootView.findViewById(R.id.img_share);
        imgShare.setOnClickListener(this);

        linLayout = rootView.findViewById(R.id.lin_layout);
    }


    /**
     * Starts the one-time task request. The boolean argument is passed as false, and its meaning
     * lives in OnceTask.
     */
    private void loadOnceTasks() {
        new OnceTask(context, false, new OnceTask.Listener() {
            @Override
            public void onResult(String data) {
                // A null reply, an unparsable one or a code other than 1 leaves every view exactly
                // as it was.
                if (data == null) {
                    return;
                }
                RespOnceTask respOnceTask = JSON.parseObject(data, RespOnceTask.class);
                if (respOnceTask == null) {
                    return;
                }
                // Entries are read by fixed position from 0 to 5, each in its own block. A null
                // entry returns at once, so later entries are not applied; for example, a null at
                // index 2 leaves tasks 3 to 6 untouched.
                if (respOnceTask.getCode() == 1) {
                    //奖励任务1
                    UserOnceTask userOnceTask1 = respOnceTask.getData().get(0);
                    LogUtil.debug("GHQ", "GHQ onceTask1:" + userOnceTask1);
                    if (userOnceTask1 == null) {
                        return;
                    }

                    String nameOne = userOnceTask1.getName();
                    LogUtil.debug("GHQ", "GHQ nameOne:" + nameOne);
                    // Each field is written only when it is non-null, so a missing value keeps
                    // whatever text the view already showed.
                    if (nameOne != null) {
                        tvOnceOneOne.setText(nameOne);
                        // Only the first task's name can make linLayout visible; no other entry
                        // changes its visibility.
                        if (tvOnceOneOne != null && !"".equals(tvOnceOneOne)) {
                            linLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    String describeOne = userOnceTask1.getDescribe();
                    LogUtil.debug("GHQ", "GHQ describeOne:" + describeOne);
                    if (describeOne != null) {
                        tvOnceOneTwo.setText(describeOne);
                    }

                    Double coinOne = userOnceTask1.getCoin();
                    LogUtil.debug("GHQ", "GHQ coinOne:" + coinOne);
                    if (coinOne != null) {
                        // Joining a Double with an empty string prints its Java form, so a coin of
                        // 10 is shown as "10.0".
                        tvOnceOneThree.setText(coinOne + "");
                    }

                    // The status is read into an int. Status 1 marks the button done, and any
                    // other value leaves it in its current state rather than resetting it.
                    int onceTask1Status = userOnceTask1.getStatus();

                    LogUtil.debug("GHQ", "GHQ onceTask1Status:" + onceTask1Status);
                    if (onceTask1Status == 1) {
                        LogUtil.debug("GHQ", "GHQ MSG_CODE_ZERO:1");
                        markAccomplished(btnSendVideo);
                    }

                    //奖励任务2
                    UserOnceTask userOnceTask2 = respOnceTask.getData().get(1);
                    LogUtil.debug("GHQ", "GHQ onceTask2:" + userOnceTask2);
                    if (userOnceTask2 == null) {
                        return;
                    }

                    String nameTwo = userOnceTask2.getName();
                    LogUtil.debug("GHQ", "GHQ nameTwo:" + nameTwo);
                    if (nameTwo != null) {
                        tvOnceTwoOne.setText(nameTwo);
                    }

                    String describeTwo = userOnceTask2.getDescribe();
                    LogUtil.debug("GHQ", "GHQ describeTwo:" + describeTwo);
                    if (describeTwo != null) {
                        tvOnceTwoTwo.setText(describeTwo);
                    }


                    Double coinTwo = userOnceTask2.getCoin();
                    LogUtil.debug("GHQ", "GHQ coinTwo:" + coinTwo);
                    if (coinTwo != null) {
                        tvOnceTwoThree.setText(coinTwo + "");
                    }

                    int onceTask2Status = userOnceTask2.getStatus();

                    LogUtil.debug("GHQ", "GHQ onceTask2Status:" + onceTask2Status);
                    if (onceTask2Status == 1) {
                        LogUtil.debug("GHQ", "GHQ MSG_CODE_ZERO:1");
                        // The share button is completed by entry 1, the second task in the reply.
                        markAccomplished(btnShareTask);
                    }

                    //奖励任务3
                    UserOnceTask userOnceTask3 = respOnceTask.getData().get(2);
                    LogUtil.debug("GHQ", "GHQ onceTask3:" + userOnceTask3);
                    if (userOnceTask3 == null) {
                        return;
                    }

                    String nameThree = userOnceTask3.getName();
                    LogUtil.debug("GHQ", "GHQ nameThree:" + nameThree);
                    if (nameThree != null) {
                        tvOnceThreeOne.setText(nameThree);
                    }

                    String describeThree = userOnceTask3.getDescribe();
                    LogUtil.debug("GHQ", "GHQ describeThree:" + describeThree);
                    if (describeThree != null) {
                        tvOnceThreeTwo.setText(describeThree);
                    }

                    Double coinThree = userOnceTask3.getCoin();
                    LogUtil.debug("GHQ", "GHQ coinThree:" + coinThree);
                    if (coinThree != null) {
                        tvOnceThreeThree.setText(coinThree + "");
                    }

                    int onceTask3Status = userOnceTask3.getStatus();

                    LogUtil.debug("GHQ", "GHQ onceTask3Status:" + onceTask3Status);
                    if (onceTask3Status == 1) {
                        LogUtil.debug("GHQ", "GHQ MSG_CODE_ZERO:1");
                        // Entry 2 drives the button that onClick sends to UserMessageActivity.
                        markAccomplished(btnSendAutonym);
                    }

                    //奖励任务4
                    UserOnceTask userOnceTask4 = respOnceTask.getData().get(3);
                    LogUtil.debug("GHQ", "GHQ onceTask4:" + userOnceTask4);
                    if (userOnceTask4 == null) {
                        return;
                    }

                    String nameFour = userOnceTask4.getName();
                    LogUtil.debug("GHQ", "GHQ nameFour:" + nameFour);
                    if (nameFour != null) {
                        tvOnceFourOne.setText(nameFour);
                    }

                    String describeFour = userOnceTask4.getDescribe();
                    LogUtil.debug("GHQ", "GHQ describeFour:" + describeFour);
                    if (describeFour != null) {
                        tvOnceFourTwo.setText(describeFour);
                    }

                    Double coinFour = userOnceTask4.getCoin();
                    LogUtil.debug("GHQ", "GHQ coinFour:" + coinFour);
                    if (coinFour != null) {
                        tvOnceFourThree.setText(coinFour + "");
                    }

                    int onceTask4Status = userOnceTask4.getStatus();

                    LogUtil.debug("GHQ", "GHQ onceTask4Status:" + onceTask4Status);
                    if (onceTask4Status == 1) {
                        LogUtil.debug("GHQ", "GHQ MSG_CODE_ZERO:1");
                        // Entry 3 drives the like button.
                        markAccomplished(btnSendLike);
                    }

                    //奖励任务5
                    UserOnceTask userOnceTask5 = respOnceTask.getData().get(4);
                    LogUtil.debug("GHQ", "GHQ onceTask5:" + userOnceTask5);
                    if (userOnceTask5 == null) {
                        return;
                    }

                    String nameFive = userOnceTask5.getName();
                    LogUtil.debug("GHQ", "GHQ nameFive:" + nameFive);
                    if (nameFive != null) {
                        tvOnceFiveOne.setText(nameFive);
                    }

                    String describeFive = userOnceTask5.getDescribe();
                    LogUtil.debug("GHQ", "GHQ describeFive:" + describeFive);
                    if (describeFive != null) {
                        tvOnceFiveTwo.setText(describeFive);
                    }

                    Double coinFive = userOnceTask5.getCoin();
                    LogUtil.debug("GHQ", "GHQ coinFive:" + coinFive);
                    if (coinFive != null) {
                        tvOnceFiveThree.setText(coinFive + "");
                    }

                    int onceTask5Status = userOnceTask5.getStatus();

                    LogUtil.debug("GHQ", "GHQ onceTask5Status:" + onceTask5Status);
                    if (onceTask5Status == 1) {
                        LogUtil.debug("GHQ", "GHQ MSG_CODE_ZERO:1");
                        // Entry 4 drives the invite button, which onClick sends to FriendActivity.
                        markAccomplished(btnSendInvite);
                    }

                    //奖励任务6
                    UserOnceTask userOnceTask6 = respOnceTask.getData().get(5);
                    LogUtil.debug("GHQ", "GHQ onceTask6:" + userOnceTask6);
                    if (userOnceTask6 == null) {
                        return;
                    }

                    String nameSix = userOnceTask6.getName();
                    LogUtil.debug("GHQ", "GHQ nameSix:" + nameSix);
                    if (nameSix != null) {
                        tvOnceSixOne.setText(nameSix);
                    }

                    String describeSix = userOnceTask6.getDescribe();
                    LogUtil.debug("GHQ", "GHQ describeSix:" + describeSix);
                    if (describeSix != null) {
                        tvOnceSixTwo.setText(describeSix);
                    }

                    Double coinSix = userOnceTask6.getCoin();
                    LogUtil.debug("GHQ", "GHQ coinSix:" + coinSix);
                    if (coinSix != null) {
                        tvOnceSixThree.setText(coinSix + "");
                    }

                    int onceTask6Status = userOnceTask6.getStatus();

                    LogUtil.debug("GHQ", "GHQ onceTask6Status:" + onceTask6Status);
                    if (onceTask6Status == 1) {
                        LogUtil.debug("GHQ", "GHQ MSG_CODE_ZERO:1");
                        // Entry 5 drives the last one-time button, which onClick also sends to
                        // UserMessageActivity.
                        markAccomplished(btnSendBindWechat);
                    }
                }
            }
        }).execute();
    }

    /**
     * Starts the daily task request. Its reply is parsed into the same RespOnceTask shape as the
     * one-time tasks.
     */
    private void loadDayTasks() {
        new DayTask(context, false, new DayTask.Callback() {
            @Override
            public void onResult(String data) {
                if (data == null) {
                    return;
                }
                RespOnceTask respOnceTask = JSON.parseObject(data, RespOnceTask.class);
                if (respOnceTask == null) {
                    return;
                }

                if (respOnceTask.getCode() == 1) {
                    // Unlike loadOnceTasks, a null entry here does not stop the method; each of
                    // the two entries is checked on its own.
                    UserOnceTask userOnceTask7 = respOnceTask.getData().get(0);
                    if (userOnceTask7 != null) {
                        Double coinOne = userOnceTask7.getCoin();
                        LogUtil.debug("GHQ", "getDayTask coinOne:" + coinOne);
                        // For the first daily task a coin of 0 is skipped as well as null, so a
                        // reply of 0.0 keeps the previous text. The second task has no such check.
                        if (coinOne != null && coinOne != 0) {
                            tvOnceSevenThree.setText(coinOne + "");
                        }

                        String describeOne = userOnceTask7.getDescribe();
                        LogUtil.debug("GHQ", "getDayTask describeOne:" + describeOne);
                        if (describeOne != null) {
                            tvOnceSevenTwo.setText(describeOne);
                        }

                        String nameOne = userOnceTask7.getName();
                        LogUtil.debug("GHQ", "getDayTask nameOne:" + nameOne);
                        if (nameOne != null) {
                            tvOnceSevenOne.setText(nameOne);
                        }

                        Integer statusOne = userOnceTask7.getStatus();
                        LogUtil.debug("GHQ", "getDayTask statusOne:" + statusOne);
                        // The status is compared as an Integer unboxed against 1; a value of 1
                        // disables btnDayTask.
                        if (statusOne == 1) {
                            markAccomplished(btnDayTask);
                        }
                    }

                    UserOnceTask userOnceTask8 = respOnceTask.getData().get(1);
                    if (userOnceTask8 != null) {
                        Double coinTwo = userOnceTask8.getCoin();
                        LogUtil.debug("GHQ", "getDayTask coinTwo:" + coinTwo);
                        if (coinTwo != null) {
                            tvOnceEightThree.setText(coinTwo + "");
                        }

                        String describeTwo = userOnceTask8.getDescribe();
                        LogUtil.debug("GHQ", "getDayTask describeTwo:" + describeTwo);
                        if (describeTwo != null) {
                            tvOnceEightTwo.setText(describeTwo);
                        }

                        String nameTwo = userOnceTask8.getName();
                        LogUtil.debug("GHQ", "getDayTask nameTwo:" + nameTwo);
                        // The Java literal "\\n" is a backslash followed by n, not a line break.
                        // The name is shown only when that pair of characters appears after the
                        // first character, so for example "a\n" with a literal backslash passes
                        // while "\nab" does not.
                        if (nameTwo != null && nameTwo.indexOf("\\n") > 0) {
                            tvOnceEightOne.setText(nameTwo);
                        }

                        Integer statusTwo = userOnceTask8.getStatus();
                        LogUtil.debug("GHQ", "getDayTask statusTWo:" + statusTwo);
                        // A status of 1 disables btnDayWatch, the button for the second daily
                        // task.
                        if (statusTwo == 1) {
                            markAccomplished(btnDayWatch);
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * 向首页发送消息
     */
    private void notifyMainActivity() {
        // Sends a message whose what is 17 to MainActivity's static handler. MainActivity must
        // have set messageHandler before any button that calls this is clicked.
        Message message = new Message();
        message.what = 17;
        MainActivity.messageHandler.sendMessage(message);
    }

    public void updateProgress() {
        // Reads today's income with a default of 0.0F and casts the result to Float, so the stored
        // value must be a float.
        float todayIncome = (Float) PreferenceUtils.getPreference(context, "com.ypai.video.TODAY_INCOME", 0.0F);
        DecimalFormat df = new DecimalFormat("0%");
        // The income is divided by 5000 and formatted with the "0%" pattern, which multiplies by
        // 100 and drops the decimals. For example, 1250 gives 0.25, which formats as "25%".
        double rate = todayIncome / 5000.0;
        String chedule = df.format(rate);

        // The percent sign is stripped and the rest parsed, so "25%" becomes a progress of 25. The
        // bar and the label always show the same figure.
        Integer progress = Integer.valueOf(chedule.replace("%", ""));
        LogUtil.debug("GHQ", "GHQ getChedule prograss :" + progress);
        progressBar.setProgress(progress);
        tvTaskSchedule.setText(chedule);
    }

    /**
     * Starts the activity from the fragment's host activity context, with no extras.
     */
    public void openActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the web activity with a page address whose last path segment is the current
            // session token, passed under the key activity_url.
            case R.id.img_welfare: {
                Intent intent = new Intent(context, ActivityWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity_url", "https://app-host.example/app/activity/1.0.0/1/activityIndex/" + UserSession.getInstance().getToken(context));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            // The share image and the invite button both lead to FriendActivity.
            case R.id.img_share:
                openActivity(FriendActivity.class);
                break;

            // The video, share, like and both daily buttons do nothing themselves. They only
            // notify MainActivity through notifyMainActivity.
            case R.id.btn_send_video:
                LogUtil.debug("GHQ", "GHQ btn_send_video:1");
                notifyMainActivity();
                break;

            case R.id.btn_share_task:
                LogUtil.debug("GHQ", "GHQ btn_send_video:2");
                notifyMainActivity();
                break;

            // The autonym and bind-wechat buttons both open UserMessageActivity.
            case R.id.btn_send_autonym:
                LogUtil.debug("GHQ", "GHQ btn_send_video:3");
                openActivity(UserMessageActivity.class);
                break;

            case R.id.btn_send_like:
                LogUtil.debug("GHQ", "GHQ btn_send_video:4");
                notifyMainActivity();
                break;

            case R.id.btn_send_invite:
                LogUtil.debug("GHQ", "GHQ btn_send_video:5");
                openActivity(FriendActivity.class);
                break;

            case R.id.btn_send_bind_wechat:
                LogUtil.debug("GHQ", "GHQ btn_send_video:6");
                openActivity(UserMessageActivity.class);
                break;

            case R.id.btn_day_task:
            // Both daily buttons fall through to the same handling, a single notification to
            // MainActivity.
            case R.id.btn_day_watch:
                notifyMainActivity();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When a cached view exists it is returned without calling initViews or refreshAll again,
        // so the old bindings and texts are kept. On that path only onResume refreshes the data.
        if (rootView != null) {
            return rootView;
        }
        // The layout is inflated without a parent, so the container's layout parameters are not
        // applied to it here.
        rootView = inflater.inflate(R.layout.fragment_task, null);
        initViews();
        refreshAll();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The cached view is detached from its parent here because a view can belong to only one
        // parent. Without this, returning rootView into a new container in onCreateView would
        // fail.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, which covers returning from the activities opened in onClick.
        // This is also the only refresh when a cached view is reused.
        refreshAll();
    }
}
