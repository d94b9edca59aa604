/*
 * Shows the invite-friends page: four share buttons that send an invitation link carrying the
 * current user's id, and a paged list of invited friends with their earnings. onCreate finds the
 * views, attaches listeners and starts loading page 1. Each FriendsTask reply is parsed and
 * appended to friendList, then handed to the handler, which builds the adapter on the first page
 * and refreshes it on later ones before resizing the list with fitListHeight. pageIndex and
 * friendList are shared between the network callback and the handler, and pageIndex advances only
 * after a page with data has been parsed.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.FriendAdapter;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.FriendsTask;
import com.bravelor.ypai.http.task.ShareTask;
import com.bravelor.ypai.proto.resp.RespFriends;
import com.bravelor.ypai.proto.resp.vo.FriendsData;
import com.bravelor.ypai.proto.resp.vo.FriendsIncomeInfo;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.ShareUtils;
import com.bravelor.ypai.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友邀请
 */

public class FriendActivity extends BaseActivity implements View.OnClickListener,
        PullDownView.PullDownListener {

    private TextView titleView; // 标题
    private ImageView backIcon; // 返回图标
    private RelativeLayout wechatShareLayout; // 微信图标
    private RelativeLayout wechatMomentsLayout; // 微信朋友圈图标
    private RelativeLayout qqShareLayout; // QQ图标
    private RelativeLayout shareCodeLayout; // 其它图标
    private TextView friendNumText; // 好友数与奖励
    private ScrollView detailScrollView; // 滚动条
    private PullDownView pullDownView; // 上下拉刷新列表
    private ListView friendListView; // 好友列表
    /**
     * Rows built in loadFriends with the keys income, bindDate, nickname, headImg and tasks. The
     * adapter is given this same list instance, so appending to it and calling
     * notifyDataSetChanged is how new pages appear.
     */
    private List<Map<String, Object>> friendList; // 好友列表数据
    private FriendAdapter friendAdapter; // 好友列表适配器
    /**
     * Next page to request, sent as a string to FriendsTask. It starts at 1 and is incremented
     * only after a page with data arrives, so a failed request asks for the same page again on the
     * next load-more.
     */
    private int pageIndex; // 当前页数

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_web_view_title); // 标题
        titleView.setText("邀请好友看视频"); // 设置标题
        backIcon = (ImageView) findViewById(R.id.iv_left_black_ico); // 返回图标
        wechatShareLayout = (RelativeLayout) findViewById(R.id.rl_share_wechat); // 微信
        wechatMomentsLayout = (RelativeLayout) findViewById(R.id.rl_share_wechat_friend); // 微信朋友圈
        qqShareLayout = (RelativeLayout) findViewById(R.id.rl_share_qq); // QQ
        shareCodeLayout = (RelativeLayout) findViewById(R.id.rl_share_code); // 其它
        friendNumText = (TextView) findViewById(R.id.tv_friend_num); // 好友数与奖励
        pullDownView = (PullDownView) findViewById(R.id.list_view_friends); // 上下拉刷新列表
        detailScrollView = (ScrollView) findViewById(R.id.detail_scroll_view); // 滚动视图
        // The adapter is later set on this inner ListView, not on the PullDownView itself.
        friendListView = pullDownView.getListView(); // 列表

        /*设置隐藏头部*/
        pullDownView.setHideHeader();
        // Only the footer is used: the header is hidden, and further pages are loaded through a
        // footer with a transparent background.
        pullDownView.setShowFooter();
        /*设置底部样式*/
        pullDownView.setFooterViewBackground("#00000000", null);
    }

    /**
     * 绑定点击监听
     */
    private void bindListeners() {
        backIcon.setOnClickListener(this); // 返回键点击事件

        // Each share target gets its own listener instance holding a type code: 1 is WeChat chat,
        // 2 is WeChat Moments, 3 is QQ and 4 is the share-picture page.
        wechatShareLayout.setOnClickListener(new ShareClickListener(1)); // 微信图标点击事件
        wechatMomentsLayout.setOnClickListener(new ShareClickListener(2)); // 微信朋友圈图标点击事件
        qqShareLayout.setOnClickListener(new ShareClickListener(3)); // QQ图标点击事件
        shareCodeLayout.setOnClickListener(new ShareClickListener(4)); // 其它图标点击事件

        pullDownView.setOnPullDownListener(this); // 拉动监听
    }

    /**
     * Builds the invitation URL at click time from the logged-in user's id, passed as the masterId
     * query parameter, and then dispatches on shareType. The three platform branches use the same
     * title, text and image and differ only in the platform name.
     */
    public class ShareClickListener implements View.OnClickListener{

        private int shareType;

        public ShareClickListener(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onClick(View view) {
            String url = "http://app.example/app/1.1.4/1/user/outReg?masterId="
                    + UserSession.getInstance().getUserInfo(FriendActivity.this).getId();
            Platform.ShareParams sp = new Platform.ShareParams();
            LogUtil.log("=================" + shareType);

            //微信分享好友
            if(shareType == 1){
                ShareUtils.shareWithDetails(FriendActivity.this, new ShareResultListener(), Wechat.NAME,
                        "躺着看视频也能赚钱", url, "天天提现，你也快来啊！",
                        "http://static.app.example/static/images/share/logo.png", null);
            }
            //微信朋友圈
            else if(shareType == 2){
                ShareUtils.shareWithDetails(FriendActivity.this, new ShareResultListener(),
                        WechatMoments.NAME, "躺着看视频也能赚钱",
                        url, "天天提现，你也快来啊！",
                        "http://static.app.example/static/images/share/logo.png", null);
            }
            //QQ
            else if(shareType == 3){
                ShareUtils.shareWithDetails(FriendActivity.this, new ShareResultListener(),QQ.NAME,
                        "躺着看视频也能赚钱", url,
                        "天天提现，你也快来啊！", "http://static.app.example/static/images/share/logo.png", null);
            }
            //其它：打开分享图片页
            else{
                // Any type other than 1 to 3 lands here, so type 4 opens SharePicActivity instead
                // of calling the share SDK.
                Intent intent = new Intent(FriendActivity.this, SharePicActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Receives the share SDK's outcome. Only a completed share is reported back to the server;
     * errors and cancellations have no effect.
     */
    class ShareResultListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Reports the completed share through ShareTask with the fixed arguments "0" and "2".
            // The response is only logged and does not change the page.
            new ShareTask(FriendActivity.this, false, new ShareTask.Listener() {
                @Override
                public void onResult(String result) {
                    LogUtil.log("拉新分享结果：" + result);
                }
            }).execute("0", String.valueOf(2));
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }


    /**
     * 绑定数据
     */
    private void initData() {
        // Reset before the first request, because loadFriends reads pageIndex when it creates the
        // task.
        pageIndex = 1; // 重置页数
        // Must exist before loadFriends runs, since the reply callback appends into it and the
        // handler hands it to the adapter.
        friendList = new ArrayList<>(); // 初始化好友列表
        // Passes 0 so that the handler creates the adapter for this first page.
        loadFriends(0); // 加载第一页数据
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh() {

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Passes 1 so that the handler only refreshes the existing adapter and ends the footer's
        // loading state.
        loadFriends(1); // 加载更多数据
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_black_ico: // 返回点击事件
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        // Order matters: the listeners need the views found by initViews, and the reply started by
        // initData writes into those same views.
        initViews();
        bindListeners();
        initData();
    }

    /**
     * 加载好友列表
     */
    private void loadFriends(final Integer whatProcess) {
        // whatProcess becomes the handler's message code: 0 for the first page and 1 for later
        // pages. The task is started with the current pageIndex. A null reply, an error code or a
        // parse failure falls through to notifyLoadMoreComplete, so the footer stops loading.
        new FriendsTask(this, false, new FriendsTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        RespFriends respFriends = JSON.parseObject(result, RespFriends.class);
                        // Code 1 is the only success value. Any other code shows the server's
                        // message, and a null parse result shows 数据错误.
                        if (respFriends != null && respFriends.getCode() == 1) {
                            FriendsData respFriendsData = respFriends.getData();
                            // The reward is divided by 1000 and shown with three decimals, so a
                            // value of 12345 displays as 12.345元. The friend count and total are
                            // rewritten on every page that carries data.
                            if (respFriendsData != null) {
                                /*初始化已邀请好友数与奖励*/
                                friendNumText.setText(respFriendsData.getFriendsNum() + "位好友，共获得奖励"
                                        + String.format("%.3f", (respFriendsData.getLachine().longValue() / 1000.0)) + "元");
                                List<FriendsIncomeInfo> respTaskIncomeBeans = respFriendsData.getTaskIncomeBeanList();
                                // A null income list throws inside the try and is reported as
                                // 数据错误. An empty list still advances pageIndex and refreshes the
                                // adapter.
                                for (FriendsIncomeInfo taskIncomeBean : respTaskIncomeBeans) {
                                    Map<String, Object> row = new HashMap<>();
                                    row.put("income", taskIncomeBean.getTotalIncome()); // 好友总收益
                                    row.put("bindDate", taskIncomeBean.getMasterTime()); // 绑定时间
                                    row.put("nickname", taskIncomeBean.getWechatName()); // 昵称
                                    // A missing avatar is stored as an empty string, so the
                                    // headImg value in a row is never null.
                                    row.put("headImg", taskIncomeBean.getHeadImg() == null ? "" : taskIncomeBean.getHeadImg()); // 头像
                                    row.put("tasks", taskIncomeBean.getTaskOverInfos());
                                    friendList.add(row);
                                }
                                pageIndex++; // 页数加一
                                handler.sendEmptyMessage(whatProcess); // 更新数据
                            } else {
                                // A reply with no data object is treated as the end of the list.
                                // This path returns without notifying the adapter or advancing
                                // pageIndex.
                                pullDownView.setNoMoreFooter(); // 没有更多数据
                            }
                            return;
                        }
                        UserSession.getInstance().showToast(FriendActivity.this, respFriends == null ? "数据错误" : respFriends.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UserSession.getInstance().showToast(FriendActivity.this, "数据错误");
                    }
                }
                // Reached for a null reply, a non-success code or a parse error. The footer leaves
                // its loading state, and the same page can be requested again.
                pullDownView.notifyLoadMoreComplete(); // 加载失败，结束加载
            }
        }).execute(String.valueOf(pageIndex));
    }

    /**
     * Created as a field while the activity is being constructed, so it is bound to the main
     * thread's looper. UI updates that follow a task reply go through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // There is no break here. After creating the adapter and enabling auto load-more,
                // control falls into case 1, so the first page also runs notifyLoadMoreComplete
                // and a second height fix.
                case 0: // 首次加载，创建适配器后继续刷新
                    friendAdapter = new FriendAdapter(FriendActivity.this, friendList);
                    friendListView.setAdapter(friendAdapter);
                    pullDownView.enableAutoLoadMore(true, 1);
                    friendAdapter.notifyDataSetChanged();
                    fitListHeight(pullDownView);
                case 1: // 加载更多
                    // Guards against load-more replies that arrive before the first page has
                    // created the adapter; such messages are dropped.
                    if (friendAdapter != null) {
                        friendAdapter.notifyDataSetChanged();
                        pullDownView.notifyLoadMoreComplete();
                        fitListHeight(pullDownView);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 修正ListView高度
     *
     * @param mainListView 需要调整高度的列表
     */
    public static void fitListHeight(PullDownView mainListView) {
        if (mainListView == null) {
            return;
        }
        // Returns without resizing until an adapter is set, which happens in the handler's
        // first-page case.
        ListAdapter listAdapter = mainListView.getListView().getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is inflated fresh and measured with an unspecified size through measure(0, 0),
        // so the cost grows with the number of rows on every page load.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, mainListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mainListView.getLayoutParams();
        // The total is the rows plus the gaps between them. For example, three rows of 120px with
        // a 2px divider give 360 + 2 × 2 = 364px, and the PullDownView is then sized to that
        // height.
        params.height = totalHeight
                + (mainListView.getListView().getDividerHeight() * (listAdapter.getCount() - 1));
        mainListView.setLayoutParams(params);
    }
}
