/*
 * Shows a full-screen, vertically paged feed of videos with native ads mixed in. The feed starts
 * from the video passed in the launching Intent and fetches more pages from the server when the
 * user reaches the end. Every row is a Map in dataList; addVideoFromExtras, addVideos and the ad
 * listener append rows through the adapter, and dataPosition marks where the next row goes. On
 * each page change the pager callbacks release all players and start the first attached child, and
 * on the last page they call loadVideos with platformTime as the cursor. The like and follow
 * buttons call server tasks and update the row's views on success, and a static Handler lets other
 * code push new income text.
 */
package com.bravelor.ypai.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polysdk.listener.NativeAdsListener;
import com.fenvezo.polysdk.view.NativeAd;
import com.fenvezo.polysdk.view.NativeAdsResponse;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.bean.ADPosEnum;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.FollowTask;
import com.bravelor.ypai.http.task.HotVideoTask;
import com.bravelor.ypai.http.task.LikeTask;
import com.bravelor.ypai.http.task.VideosTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespVideos;
import com.bravelor.ypai.proto.resp.vo.VideoAdInfo;
import com.bravelor.ypai.proto.resp.vo.VideoInfo;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PositionMessenger;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.util.ShareUtils;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.JCVideoPlayerCustom;
import com.bravelor.ypai.view.layoutmgr.LayoutCallback;
import com.bravelor.ypai.view.layoutmgr.ViewPagerLayoutManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerticalDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so other code can post income updates to this screen without holding a reference to
     * it; it is null before onCreate and after onDestroy, so senders must check it.
     */
    public static Handler incomeHandler;
    private RecyclerView recyclerView;
    private TextView incomeText;
    private ImageView backButton;
    private VerticalVideoAdapter adapter;
    /**
     * One Map per pager row, keyed by string names. "data_type" decides video or ad, and the other
     * keys hold either the video's fields or the ad object under "ad_obj".
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private ViewPagerLayoutManager layoutManager;
    /**
     * Index for the next insert. It starts at 0, and every add increments it, so it stays equal to
     * dataList.size() and every addItem appends at the end.
     */
    private int dataPosition;
    private String action;
    /**
     * Feed type sent to VideosTask; it keeps the default 1 unless the VIDEO_FRAGMENT action
     * supplies one.
     */
    private Integer type = 1;
    /**
     * Replaced on each addVideos call, so it holds only the ad object created for the latest page.
     */
    private NativeAd nativeAd;
    /**
     * Paging cursor: it starts from the launching video's time, and addVideos moves it to the last
     * video of each page received.
     */
    private Long platformTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_video_detail);

        Bundle extras = getIntent().getExtras();
        action = getIntent().getAction();
        // The extra must be a decimal long string; a missing or non-numeric value makes
        // Long.valueOf throw before any view is set up.
        platformTime = Long.valueOf(extras.getString("video_platform_time"));
        if ("com.bravelor.action.VIDEO_FRAGMENT".equals(action)) {
            // Bundle.getInt gives 0 when "type" is absent, so this action always overrides the
            // default of 1.
            type = extras.getInt("type");
        }
        // initViews must run first because it creates the adapter that loadVideos and
        // addVideoFromExtras add rows through. loadVideos only starts a request, and the launching
        // video is inserted here at index 0.
        initViews();
        loadVideos();
        addVideoFromExtras(extras);
        setupPagerListener();
        initIncomeHandler();
        setListeners();
    }

    /**
     * Builds a video row from Intent extras with the same keys addVideos uses. Apart from the int
     * view type, every value is stored as a String, and onBindViewHolder parses these strings
     * back.
     */
    private void addVideoFromExtras(Bundle extras) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data_type", VideoDateTypeEnum.VIDEO.getType());
        dataMap.put("video_id", extras.getString("video_id"));
        dataMap.put("video_view_type", extras.getInt("video_view_type"));
        dataMap.put("video_url", extras.getString("video_url"));
        dataMap.put("video_cover", extras.getString("video_cover"));
        dataMap.put("video_user_header", extras.getString("video_user_header"));
        dataMap.put("video_user_name", extras.getString("video_user_name"));
        dataMap.put("video_view_count", extras.getString("video_view_count"));
        dataMap.put("video_favorite_count", extras.getString("video_favorite_count"));
        dataMap.put("video_title", extras.getString("video_title"));
        dataMap.put("video_uid", extras.getString("video_uid"));
        dataMap.put("video_follow", extras.getString("video_follow"));
        dataMap.put("video_flag", extras.getString("video_flag"));
        // dataPosition is 0 at this point, so the launching video becomes the first page.
        adapter.addItem(dataPosition, dataMap);
        dataPosition++;
    }

    /**
     * Updates the UI optimistically: the icon turns red and the button is disabled before the
     * request. A failed request leaves it red and disabled, and the count unchanged. A like that
     * succeeds is kept in the row's data too, so the row shows it when it is bound again.
     */
    private void likeVideo(final ImageView button, final TextView countView, String videoId, final Map<String, Object> row) {
        // The background, as onBindViewHolder sets it, so a recycled row shows its own video's icon.
        button.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_like_red_big));
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_favorite_heart));
        button.setEnabled(false);
        // The callback changes the count and row only when the response parses and its code is 1;
        // a null, unparsable or non-1 result leaves the optimistic red icon in place.
        new LikeTask(this, false, new LikeTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        Resp resp = JSON.parseObject(result, Resp.class);
                        if (resp != null && resp.getCode() == 1) {
                            // The "0" prefix lets an empty count parse as 0. For example, text
                            // "12" becomes "012", then 12, and the new count is 13. Text that is
                            // not plain digits throws, and the catch skips both the count and the
                            // row update.
                            int count = Integer.valueOf("0" + countView.getText()) + 1;
                            countView.setText(TextImageUtils.formatCount("" + count));
                            // Stored as Integers, which onBindViewHolder still handles because it
                            // parses the values through toString().
                            row.put("video_flag", 1);
                            row.put("video_favorite_count", count);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute(videoId, String.valueOf(2));
    }

    /**
     * On success it hides the follow button; any other outcome leaves the button visible and shows
     * nothing.
     */
    private void followUser(final ImageView button, String userId) {
        new FollowTask(this, false, new FollowTask.Callback() {
            @Override
            public void onResult(String value) {
                if (value != null) {
                    try {
                        Resp resp = JSON.parseObject(value, Resp.class);
                        if (resp != null && resp.getCode() == 1) {
                            button.setVisibility(View.INVISIBLE);
                            UserSession.getInstance().showToast(VerticalDetailActivity.this, "即将上线 敬请期待");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute(userId);
    }

    /**
     * Appends one row per video in the response, in server order, and then attaches a native ad
     * listener that appends ad rows after them. A null data object adds nothing and leaves the
     * cursor unchanged.
     */
    private void addVideos(final RespVideos respVideos) {
        VideoAdInfo videoAdInfo = respVideos.getData();
        int i = 0;
        if (videoAdInfo != null) {
            List<VideoInfo> videoInfos = videoAdInfo.getVideoList();
            // A null video list or user info throws here and is caught in loadVideos's callback;
            // rows already appended before the failure stay in the list.
            int size = videoInfos.size();
            for (VideoInfo item : videoInfos) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("data_type", VideoDateTypeEnum.VIDEO.getType());
                dataMap.put("video_id", item.getId());
                dataMap.put("video_view_type", item.getShow_type());
                dataMap.put("video_title", item.getTitle());
                dataMap.put("video_url", item.getVideo_url());
                dataMap.put("video_cover", item.getCover_url());
                dataMap.put("video_user_header", item.getUserInfo().getHeadImg());
                dataMap.put("video_user_name", item.getUserInfo().getNickname());
                dataMap.put("video_view_count", item.getPlay_cnt());
                dataMap.put("video_favorite_count", item.getLike_cnt());
                dataMap.put("video_source", item.getSource());
                dataMap.put("video_uid", item.getUser_id());
                dataMap.put("video_follow", item.getFollow());
                dataMap.put("video_flag", item.getFlag());
                adapter.addItem(dataPosition, dataMap);
                dataPosition++;
                // True only for the last element. With 3 videos, size - 1 is 2, so only the item
                // at i == 2 sets the cursor; an empty list leaves platformTime as it was.
                if (i >= size - 1) {
                    platformTime = item.getPlatform_time();
                }
                i++;
            }
            // A new NativeAd is created for each page of videos, so ads land after the page that
            // triggered them.
            nativeAd = new NativeAd(this, FenveZoEnum.FENVEZO_NATIVE_VERTICAL_DETAIL.getPos());
            nativeAd.setListener(new NativeAdsListener() {
                @Override
                public void onAdReady(ArrayList<NativeAdsResponse> list) {
                    // Null responses are skipped. Each ad row stores the response object itself,
                    // which onBindViewHolder casts back.
                    for (int i = 0; i < list.size(); i++){
                        final NativeAdsResponse response = list.get(i);
                        if (response != null) {
                            Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("data_type", VideoDateTypeEnum.AD.getType());
                            dataMap.put("ad_obj", response);
                            adapter.addItem(dataPosition, dataMap);
                            dataPosition++;
                        }
                    }
                }

                // A failure adds no ad rows, and the page shows only videos.
                @Override
                public void onAdFailed(String s) {

                }
            });
        }
    }

    /**
     * The index is among the RecyclerView's attached child views, not an adapter position. A
     * missing child throws inside the try and is ignored.
     */
    private void startVideoAt(int position) {
        try {
            // Callers pass 0, the first attached child. getChildAt returns null when nothing is
            // attached, and the resulting NullPointerException is caught below.
            View view = recyclerView.getChildAt(position);
            JCVideoPlayerCustom jcVideoPlayerCustom = (JCVideoPlayerCustom) view.findViewById(R.id.jc_player_video);
            if (jcVideoPlayerCustom != null) {
                // The overlay is hidden and autoPlay set before startPlayback, so playback starts
                // without waiting for a tap.
                jcVideoPlayerCustom.overlayView.setVisibility(View.GONE);
                jcVideoPlayerCustom.autoPlay = true;
                jcVideoPlayerCustom.startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the RecyclerView to a vertical ViewPagerLayoutManager and the inner adapter, which
     * reads this activity's dataList directly.
     */
    private void initViews() {
        incomeText = (TextView) findViewById(R.id.tv_today_income);
        backButton = (ImageView) findViewById(R.id.iv_left_black_ico);
        recyclerView = (RecyclerView) findViewById(R.id.rl_detail_recycler);
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        adapter = new VerticalVideoAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The stored preference must be a Float, or the cast throws. It defaults to 0.0f when
        // unset.
        Float income = (Float) PreferenceUtils.getPreference(this, "com.ypai.video.TODAY_INCOME", 0.0f);
        // Four decimals in the default locale: 1.5f shows as "1.5000", and some locales use a
        // comma as the separator.
        incomeText.setText(String.format("%.4f", income));
    }

    private void loadVideos() {
        // Re-syncs the insert index to the list's end before new rows arrive. On the first call
        // the list is empty, so dataPosition stays 0.
        if (dataList != null && dataList.size() > 0) {
            dataPosition = dataList.size();
        }
        // The launching action selects the source: VIDEO_FRAGMENT uses VideosTask with the feed
        // type, and any other action uses HotVideoTask. Both pass platformTime as a cursor, or
        // null when none is set.
        if ("com.bravelor.action.VIDEO_FRAGMENT".equals(action)) {
            // Arguments are the feed type, the cursor, an ad position from ADPosEnum and the fixed
            // value 1.
            new VideosTask(this, false, new VideosTask.Callback() {
                @Override
                public void onResult(String value) {
                    if (value != null) {
                        try {
                            RespVideos respVideos = JSON.parseObject(value, RespVideos.class);
                            if (respVideos != null) {
                                // handleLoginExpired runs for every parsed response, before the success
                                // check.
                                handleLoginExpired(respVideos.getCode(), respVideos.getMessage());
                                if (respVideos.getCode() == 1) {
                                    addVideos(respVideos);
                                } else {
                                    UserSession.getInstance().showToast(VerticalDetailActivity.this, respVideos.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute(String.valueOf(type), platformTime != null ? String.valueOf(platformTime) : null, String.valueOf(ADPosEnum.AD_POS_SECOND_FULL_SCREEN.getPos()), String.valueOf(1));
        } else {
            // This branch passes null where the other passes the type, and uses a different
            // ADPosEnum position. It does not call handleLoginExpired.
            new HotVideoTask(this, false, new HotVideoTask.Listener() {
                @Override
                public void onResult(String value) {
                    if (value != null) {
                        try {
                            // Parse errors and a null parse result both throw inside the try and
                            // are dropped. A code other than 1 shows the server's message as a
                            // toast.
                            RespVideos respHotVideos = JSON.parseObject(value, RespVideos.class);
                            if (respHotVideos.getCode() == 1) {
                                addVideos(respHotVideos);
                            } else {
                                UserSession.getInstance().showToast(VerticalDetailActivity.this, respHotVideos.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute(null, platformTime != null ? String.valueOf(platformTime) : null, String.valueOf(ADPosEnum.AD_POS_FIRST_LIST.getPos()));
        }
    }

    /**
     * Links paging to playback: every settle starts a player, and reaching the last page requests
     * the next batch.
     */
    private void setupPagerListener() {
        try {
            layoutManager.setOnViewPagerListener(new LayoutCallback() {
                @Override
                public void onUpdate() {
                    // Starts the first attached child once the layout manager reports an update,
                    // which covers the first page shown.
                    startVideoAt(0);
                }

                @Override
                public void onItemChanged(int position, boolean isLastPage) {
                    LogUtil.debug("VerticalDetailActivity", "选中位置:" + position + "  是否是滑动到底部:" + isLastPage);
                    // Releasing first stops the previous page's player before the new page starts,
                    // so only one video plays.
                    releaseVideos();
                    startVideoAt(0);
                    // Loads more only when the last page is selected. New rows are appended past
                    // the current end, so the user can keep scrolling.
                    if (isLastPage) {
                        loadVideos();
                    }
                }

                @Override
                public void onStateChanged(boolean isNextPage, int position) {
                    // Only logs; releasing players happens in onItemChanged.
                    LogUtil.debug("VerticalDetailActivity", "释放位置:" + position + " 下一页:" + isNextPage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the player library's global release so a failure there cannot crash a page change.
     */
    private void releaseVideos() {
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Created on the thread running onCreate, so messages are handled on that thread, where
     * touching incomeText is allowed.
     */
    private void initIncomeHandler() {
        incomeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 is handled; other message codes are ignored.
                switch (msg.what) {
                    case 0:
                        String coinCount = msg.getData().getString("coinCount");
                        // The value is shown as given. A bundle without "coinCount" makes the text
                        // read "null", because null + "" is "null".
                        incomeText.setText(coinCount + "");
                        break;
                }
            }
        };
    }

    /**
     * Releases every player when the screen leaves the foreground, so audio does not continue in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler holds this screen's views, so it goes with the screen.
        incomeHandler = null;
    }

    /**
     * If the player library handles the press itself, for example to leave full screen, the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled here; any other view that routes its clicks to the
        // activity falls through.
        int id = v.getId();
        switch (id) {
            case R.id.iv_left_black_ico:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Reads and mutates the outer activity's dataList, so the list and this adapter must stay in
     * step through addItem.
     */
    public class VerticalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public void addItem(int position, Map<String, Object> item) {
            // The item-level notify is followed by a full notifyDataSetChanged, so every visible
            // row is rebound on each insert. That includes ad rows, which report an impression
            // again.
            dataList.add(position, item);
            notifyItemInserted(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The type is parsed through its string form, so a stored 0 or "0" both give 0. A
            // non-numeric value throws NumberFormatException.
            String dataType = dataList.get(position).get("data_type") + "";
            switch (Integer.valueOf(dataType)) {
                case 0:
                    // 视频
                    return 0;

                case 1:
                    // 广告
                    return 1;
            }
            // -1 marks an unknown type; onCreateViewHolder sends every type other than 0 to the ad
            // layout.
            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The video branch is wrapped in one try, so a failure on any field stops the rest of
            // that row's binding, including its click listeners.
            if (holder instanceof VideoViewHolder) {
                try {
                    final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    // Values are turned into text with + "", so a missing key shows as "null"
                    // rather than failing.
                    videoHolder.videoIdView.setText(dataList.get(position).get("video_id") + "");
                    videoHolder.nameView.setText(dataList.get(position).get("video_title") + "");
                    videoHolder.favoriteCountView.setText(TextImageUtils.formatCount("" + dataList.get(position).get("video_favorite_count")));
                    TextImageUtils.loadImage(videoHolder.avatarView, dataList.get(position).get("video_user_header") + "", 100, 100);

                    String url = (dataList.get(position).get("video_url") + "");
                    // The overlay is hidden on every bind so a recycled view does not keep the
                    // previous row's overlay.
                    videoHolder.playerView.overlayView.setVisibility(View.GONE);
                    videoHolder.playerView.setUpVideo(url, 1,
                            "", dataList.get(position).get("video_id") + "");

                    // 是否已经关注
                    int follow = Integer.valueOf(dataList.get(position).get("video_follow").toString());
                    // Only 1 counts as followed. A missing "video_follow" key makes toString()
                    // throw, and the catch skips the rest of the bind.
                    if (1 == follow) {
                        videoHolder.followButton.setVisibility(View.INVISIBLE);
                    } else {
                        videoHolder.followButton.setVisibility(View.VISIBLE);
                    }

                    // 是否已经点赞
                    int flag = Integer.valueOf(dataList.get(position).get("video_flag").toString());
                    // The like state is reset both ways on each bind so a recycled holder does not
                    // show another row's red icon or disabled state.
                    if (1 == flag) {
                        videoHolder.favoriteButton.setBackground(ContextCompat.getDrawable(VerticalDetailActivity.this, R.mipmap.ic_like_red_big));
                        videoHolder.favoriteButton.setEnabled(false);
                    } else {
                        videoHolder.favoriteButton.setBackground(ContextCompat.getDrawable(VerticalDetailActivity.this, R.mipmap.ic_like_white_big));
                        videoHolder.favoriteButton.setEnabled(true);
                    }

                    // 分享
                    videoHolder.shareButton.setOnClickListener(VerticalDetailActivity.this);

                    // 关注
                    videoHolder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-out users go to login instead of sending the request. The
                            // same check guards liking and sharing.
                            if (UserSession.getInstance().isLoggedIn(VerticalDetailActivity.this)) {
                                String uid = "" + dataList.get(position).get("video_uid");
                                followUser(videoHolder.followButton, uid);
                            } else {
                                UserSession.getInstance().goToLogin(VerticalDetailActivity.this);
                            }
                        }
                    });

                    // 点赞
                    videoHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserSession.getInstance().isLoggedIn(VerticalDetailActivity.this)) {
                                // The row Map itself is passed so a successful like can write its
                                // flag and count back into dataList.
                                likeVideo(videoHolder.favoriteButton, videoHolder.favoriteCountView, dataList.get(position).get("video_id") + "", dataList.get(position));
                            } else {
                                UserSession.getInstance().goToLogin(VerticalDetailActivity.this);
                            }
                        }
                    });

                    // 分享
                    videoHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserSession.getInstance().isLoggedIn(VerticalDetailActivity.this)) {
                                // The fields are read when the button is clicked, using the bound
                                // position. This stays valid because rows are only appended after
                                // it, never inserted before it.
                                final String videoId = dataList.get(position).get("video_id") + "";
                                final String videoTitle = dataList.get(position).get("video_title") + "";
                                final String img = dataList.get(position).get("video_cover") + "";
                                LogUtil.debug("", String.format("videoId=%s,videoTitle;%s,img=%s", videoId, videoTitle, img));
                                try {
                                    // The share link is built from the video id, and ShareUtils
                                    // runs on a new thread, not the main thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            String url = "http://share.example/app/1.1.4/1/share/shareVideo?videoId=" + videoId;
                                            ShareUtils.shareVideo(VerticalDetailActivity.this, videoId, videoTitle, url, videoTitle, img);
                                        }
                                    }.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UserSession.getInstance().goToLogin(VerticalDetailActivity.this);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (holder instanceof AdViewHolder) {
                // The "ad_obj" value must be a NativeAdsResponse; the cast and the title call run
                // outside any try.
                final AdViewHolder adHolder = (AdViewHolder) holder;
                final NativeAdsResponse adResponse = (NativeAdsResponse) dataList.get(position).get("ad_obj");
                adHolder.adTitleView.setText(adResponse.getmTitle());

                adHolder.adImageView.setScaleType(ImageView.ScaleType.CENTER);
                Glide.with(VerticalDetailActivity.this)
                        .load(adResponse.getmImageUrl())
                        .into(adHolder.adImageView);

                adHolder.adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the click to the ad SDK and then reports the slot with the value
                        // 2.
                        adResponse.setAdClick(v);
                        PositionMessenger.sendPosition(FenveZoEnum.FENVEZO_NATIVE_VERTICAL_DETAIL.getPos(), 2);
                    }
                });

                // An impression is sent on every bind, with the value 1, so each rebind reports
                // again.
                adResponse.setAdImpression(adHolder.itemView);
                PositionMessenger.sendPosition(FenveZoEnum.FENVEZO_NATIVE_VERTICAL_DETAIL.getPos(), 1);
            }
        }

        @Override
        public int getItemCount() {
            // Counts video and ad rows together, since both share one list.
            return dataList.size();
        }

        /**
         * Caches the views of one video page so binding does not look them up again.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            public TextView videoIdView;
            public TextView nameView;
            public TextView favoriteCountView;
            public SimpleDraweeView avatarView;
            public ImageView followButton;
            public ImageView shareButton;
            public ImageView favoriteButton;
            public JCVideoPlayerCustom playerView;
            public RelativeLayout fullscreenView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                playerView = (JCVideoPlayerCustom) itemView.findViewById(R.id.jc_player_video);
                fullscreenView = (RelativeLayout) itemView.findViewById(R.id.video_fullscreen_view);
                videoIdView = (TextView) itemView.findViewById(R.id.tv_video_id);
                shareButton = (ImageView) itemView.findViewById(R.id.iv_video_detail_share);
                favoriteCountView = (TextView) itemView.findViewById(R.id.tv_video_detail_favorite_count);
                nameView = (TextView) itemView.findViewById(R.id.tv_video_detail_name);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_video_detail_avatar);
                followButton = (ImageView) itemView.findViewById(R.id.iv_video_detail_add_follow);
                favoriteButton = (ImageView) itemView.findViewById(R.id.iv_video_detail_favorite);
            }
        }

        /**
         * Holds the views of one ad page; binding sets only the title and image.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {
            public TextView adTitleView;
            public SimpleDraweeView adImageView;
            public TextView adSidView;
            public TextView adSessionView;
            public TextView adIdView;
            public TextView adPosView;
            public TextView adLinkView;

            public AdViewHolder(View itemView) {
                super(itemView);

                adIdView = (TextView) itemView.findViewById(R.id.tv_item_ad_id);
                adSidView = (TextView) itemView.findViewById(R.id.tv_item_ad_sid);
                adSessionView = (TextView) itemView.findViewById(R.id.tv_item_ad_session);
                adImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_video_pager_ad_img);
                adPosView = (TextView) itemView.findViewById(R.id.tv_item_ad_pos);
                adLinkView = (TextView) itemView.findViewById(R.id.tv_item_ad_link);
                adTitleView = (TextView) itemView.findViewById(R.id.tv_video_pager_title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 0 gets the video layout; every other type, including -1, gets the ad
            // layout.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_view_pager, parent, false);
                return new VideoViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_view_pager_ad, parent, false);
                return new AdViewHolder(view);
            }
        }

    }

}
