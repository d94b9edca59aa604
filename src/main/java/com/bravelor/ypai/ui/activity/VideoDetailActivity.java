/*
 * Shows one video's detail screen. The intent extras supply the player URL, cover, publisher, like
 * and follow state, and when the view type is 2 a recommendation request fills a list below the
 * player. That list is built only after a native ad request answers, with any returned ad first
 * and the videos after it. Tapping a video closes this screen and reopens it with that item's map
 * copied into a new bundle and the same intent action. Follow, like and share clicks pass a login
 * check, and the follow and like tasks count a JSON reply as success only with code 1. The public
 * static incomeHandler lets other code push a new income figure into this screen's text view while
 * it lives.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.polysdk.listener.NativeAdsListener;
import com.fenvezo.polysdk.view.NativeAd;
import com.fenvezo.polysdk.view.NativeAdsResponse;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.VideoDetailAdapter;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.bean.ADPosEnum;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.http.task.FollowTask;
import com.bravelor.ypai.http.task.LikeTask;
import com.bravelor.ypai.http.task.RecVideoTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespVideos;
import com.bravelor.ypai.proto.resp.vo.VideoAdInfo;
import com.bravelor.ypai.proto.resp.vo.VideoInfo;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PositionMessenger;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.util.ShareUtils;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.JCVideoPlayerBase;
import com.bravelor.ypai.view.JCVideoPlayerCustom;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频详情
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 赚取收益UI更改Handler
     */
    public static Handler incomeHandler;
    //本页面创建的Handler
    private Handler ownIncomeHandler;
    //播放器
    private JCVideoPlayerCustom videoPlayer;
    //视频描述
    private TextView videoDescView;
    //视频发布者头像
    private SimpleDraweeView userHeaderView;
    //视频发布者名字
    private TextView userNameView;
    //关注发布者按钮
    private Button focusButton;
    //今日收益
    private TextView todayIncomeView;
    //获赞量
    private TextView favoriteCountView;
    //视频列表
    private ListView recommendListView;
    //返回
    private ImageView backIcon;
    //分享
    private ImageView shareIcon;
    //点赞
    private Button favoriteButton;
    /**
     * 推荐视频列表数据
     */
    private List<Map<String, Object>> itemList;
    /**
     * 推荐视频列表适配器
     */
    private VideoDetailAdapter listAdapter;
    /**
     * 这个广告只是数据,这个view数据在adapter中用
     */
    private NativeAd nativeAd;
    //视频ID
    private String videoId;
    //视频类型
    private int videoType;
    //视频用户ID
    private String videoUid;
    //视频标题
    private String videoTitle;
    //视频封面
    private String videoCover;
    //意图action
    private String intentAction;

    /**
     * Order matters: views are bound first because setListeners and populateFromBundle use those
     * fields, and initHandler runs last so incomeHandler is published only after the income view
     * holds its initial value. The intent action is read before populateFromBundle because the
     * recommendation request picks its last argument from it. The intent must carry extras, since
     * populateFromBundle reads them without a null check.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_view_detail);
        Bundle extras = getIntent().getExtras();
        intentAction = getIntent().getAction();
        bindViews();
        setListeners();
        populateFromBundle(extras);
        initHandler();
    }

    /**
     * 从Bundle中获取相关视频数据
     */
    private void populateFromBundle(Bundle bundle) {
        // itemList is created once per screen, so ad and video maps from the recommendation
        // callbacks collect in it, and the list click handler indexes it by row position.
        itemList = new ArrayList<>();
        // The preference default 0.0f makes a first run show 0.0000; %.4f renders four decimals,
        // so 0.5 becomes 0.5000.
        Float todayIncome = (Float) PreferenceUtils.getPreference(this, "com.ypai.video.TODAY_INCOME", 0.0f);
        todayIncomeView.setText(String.format("%.4f", todayIncome));

        videoType = bundle.getInt("type");
        videoId = bundle.getString("video_id");
        videoUid = bundle.getString("video_uid");
        videoTitle = bundle.getString("video_title");
        videoCover = bundle.getString("video_cover");
        //设置播放地址，成功后加载封面
        boolean setUp = videoPlayer.setUpVideo(bundle.getString("video_url"), 1, "", videoId);
        if (setUp) {
            Glide.with(this)
                    .load(videoCover)
                    .into(videoPlayer.thumbImageView);
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        videoPlayer.autoPlay = true;
        videoPlayer.startPlayback();
        //视频描述
        videoDescView.setText(videoTitle);
        //视频用户头像
        TextImageUtils.loadImage(userHeaderView, bundle.getString("video_user_header"), 100, 100);

        //视频用户名
        userNameView.setText(bundle.getString("video_user_name"));
        //视频获赞量
        favoriteCountView.setText(TextImageUtils.formatCount(bundle.getString("video_favorite_count")));
        //关注状态
        if (1 == Integer.valueOf(bundle.getString("video_follow"))) {
            // video_follow arrives as a string, because the list click handler stringifies every
            // value, and it must parse as an integer. Only 1 marks the publisher as followed,
            // which greys and disables the button so followUser cannot be sent again; followUser
            // applies the same look on success.
            focusButton.setBackground(ContextCompat.getDrawable(VideoDetailActivity.this,
                    R.drawable.shape_rectangle_focus_gray_bg));
            focusButton.setTextColor(Color.parseColor("#ffffff"));
            focusButton.setText("已关注");
            focusButton.setEnabled(false);
        }
        //点赞状态
        if (1 == Integer.valueOf(bundle.getString("video_flag"))) {
            // A video_flag of 1 shows the liked heart and disables the button, so likeVideo cannot
            // be reached for a video already liked.
            favoriteButton.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_like_red));
            this.favoriteButton.setEnabled(false);
        }

        // Only view type 2 triggers recommendations; the list click handler always writes 2, so
        // each screen opened from the list loads its own.
        if (2 == bundle.getInt("video_view_type")) {
            //推荐相关视频
            loadRecommendVideos(videoId, videoType);
        }
    }

    /**
     * 展示视频列表
     */
    private void showVideoList(VideoAdInfo data) {
        // Each VideoInfo is flattened into a map whose keys match those the list click handler
        // reads back; data_type marks it as a video so clicks can tell it from the ad entry.
        List<VideoInfo> list = data.getVideoList();
        if (list != null) {
            for (VideoInfo videoInfo : list) {
                Map<String, Object> item = new HashMap<>();
                item.put("data_type", VideoDateTypeEnum.VIDEO.getType());
                item.put("type", videoInfo.getVideo_channel_id());
                item.put("video_id", videoInfo.getId());
                item.put("video_view_type", videoInfo.getShow_type());
                item.put("video_url", videoInfo.getVideo_url());
                item.put("video_cover", videoInfo.getCover_url());
                // getUserInfo() is dereferenced without a check, so each VideoInfo is expected to
                // carry user info.
                item.put("video_user_header", videoInfo.getUserInfo().getHeadImg());
                item.put("video_user_name", videoInfo.getUserInfo().getNickname());
                item.put("video_view_count", videoInfo.getPlay_cnt());
                item.put("video_favorite_count", videoInfo.getLike_cnt());
                // Play_time is converted to a long and formatted here, so the map holds display
                // text rather than the raw duration.
                item.put("video_time", TextImageUtils.formatDuration(videoInfo.getPlay_time().longValue()));
                item.put("video_source", videoInfo.getSource());
                item.put("video_title", videoInfo.getTitle());
                item.put("video_platform_time", videoInfo.getPlatform_time());
                item.put("video_uid", videoInfo.getUser_id());
                //关注状态  1:已关注
                item.put("video_follow", videoInfo.getFollow());
                //点赞  1:已赞
                item.put("video_flag", videoInfo.getFlag());
                //将一个ListItem添加到List中
                itemList.add(item);
            }
            // A new adapter wraps the shared itemList, so an ad map added before this call sits at
            // position 0 ahead of the videos. When the response holds no video list, no adapter is
            // set and the list stays empty even if an ad arrived.
            listAdapter = new VideoDetailAdapter(this, itemList);
            this.recommendListView.setAdapter(this.listAdapter);
        }
    }

    /**
     * 加载推荐的相关视频
     */
    private void loadRecommendVideos(String videoId, final Integer type) {

        // The listener parses the JSON reply and continues only on code 1; any parse or runtime
        // error in this block is printed and dropped, leaving the list unset.
        RecVideoTask recVideoTask = new RecVideoTask(this, false, new RecVideoTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        final RespVideos respVideos = JSON.parseObject(result, RespVideos.class);
                        if (respVideos.getCode() == 1) {

                            // The videos are not shown straight away: a native ad request is made
                            // first and the list is built from whichever ad callback fires, so
                            // nothing appears until one does.
                            nativeAd = new NativeAd(VideoDetailActivity.this,
                                    FenveZoEnum.FENVEZO_NATIVE_HORIZONTAL_DETAIL.getPos());

                            NativeAdsListener nativeAdsListener = new NativeAdsListener() {
                                @Override
                                public void onAdReady(ArrayList<NativeAdsResponse> arrayList) {
                                    // Only the first response of the batch is used; it is stored
                                    // with isShow false and added before showVideoList appends the
                                    // videos, giving the order ad, then videos. With an empty
                                    // batch the videos are shown alone.
                                    if (arrayList.size() > 0) {
                                        NativeAdsResponse response = arrayList.get(0);
                                        if (null != response) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("data_type", VideoDateTypeEnum.AD.getType());
                                            map.put("ad_obj", response);
                                            map.put("isShow", false);
                                            itemList.add(map);
                                        }
                                    }
                                    showVideoList(respVideos.getData());
                                }

                                @Override
                                public void onAdFailed(String s) {
                                    // On ad failure the same video data is shown with no ad entry.
                                    showVideoList(respVideos.getData());
                                }
                            };
                            nativeAd.setListener(nativeAdsListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both branches send the same first four arguments; the last is 0 when this screen was
        // opened with the VIDEO_FRAGMENT action and 1 for any other or absent action. Because
        // related-video clicks forward intentAction, the choice holds for every screen in the
        // chain.
        if ("com.bravelor.action.VIDEO_FRAGMENT".equals(intentAction)) {
            recVideoTask.execute(videoId, String.valueOf(type), String.valueOf(2),
                    String.valueOf(ADPosEnum.AD_POS_SECOND_LIST.getPos()), String.valueOf(0));
        } else {
            recVideoTask.execute(videoId, String.valueOf(type), String.valueOf(2),
                    String.valueOf(ADPosEnum.AD_POS_SECOND_LIST.getPos()), String.valueOf(1));
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // The casts assume the layout's view types; every field set here is used by setListeners
        // and populateFromBundle, so this must run first.
        videoPlayer = (JCVideoPlayerCustom) findViewById(R.id.jc_player_video);
        videoDescView = (TextView) findViewById(R.id.tv_video_desc);
        userHeaderView = (SimpleDraweeView) findViewById(R.id.iv_user_header_img);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        focusButton = (Button) findViewById(R.id.tv_focus_btn);
        todayIncomeView = (TextView) findViewById(R.id.tv_today_income);
        favoriteCountView = (TextView) findViewById(R.id.tv_video_favorite_count);
        recommendListView = (ListView) findViewById(R.id.lv_recommond_video_item);
        backIcon = (ImageView) findViewById(R.id.iv_left_black_ico);
        favoriteButton = (Button) findViewById(R.id.iv_video_detail_favorite_btn);
        shareIcon = (ImageView) findViewById(R.id.iv_video_item_share);
    }

    /**
     * 设置监听
     */
    private void setListeners() {

        this.recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // data_type is turned into text and parsed back, so the comparison works on its
                // numeric value whatever boxed type was stored; it decides between reopening a
                // video and forwarding an ad click.
                Integer type = Integer.valueOf("" + itemList.get(position).get("data_type"));
                //点击类型为正常视频
                if (VideoDateTypeEnum.VIDEO.getType().intValue() == type.intValue()) {

                    // This screen finishes before the new one starts; the new instance then takes
                    // over incomeHandler, and the check in onDestroy keeps this closing screen
                    // from clearing it.
                    VideoDetailActivity.this.finish();

                    String viewId = "" + itemList.get(position).get("video_id");

                    Bundle bundle = new Bundle();

                    bundle.putString("video_id", viewId);

                    // String.valueOf turns a missing type into the text null, so typeObj itself is
                    // never null.
                    Object typeObj = String.valueOf(itemList.get(position).get("type"));

                    // Prefixing 0 keeps the parse valid for the missing case and leaves real
                    // values unchanged: a missing type gives 00, parsed as 0, and a type of 5
                    // gives 05, parsed as 5.
                    Integer bundleType = Integer.valueOf("0" + (null == typeObj || "null".equals(typeObj) ? Integer.valueOf(0) : typeObj));

                    bundle.putInt("type", bundleType);
                    // View type 2 makes the new screen request its own recommendations.
                    bundle.putInt("video_view_type", 2);
                    bundle.putString("video_id", "" + itemList.get(position).get("video_id"));
                    // Each value gets an empty-string prefix, so a missing map entry is passed as
                    // the text null rather than left out of the bundle.
                    bundle.putString("video_platform_time", "" + itemList.get(position).get("video_platform_time"));
                    bundle.putString("video_title", "" + itemList.get(position).get("video_title"));
                    bundle.putString("video_url", "" + itemList.get(position).get("video_url"));
                    bundle.putString("video_cover", "" + itemList.get(position).get("video_cover"));
                    bundle.putString("video_user_header", "" + itemList.get(position).get("video_user_header"));
                    bundle.putString("video_user_name", "" + itemList.get(position).get("video_user_name"));
                    bundle.putString("video_view_count", "" + itemList.get(position).get("video_view_count"));
                    bundle.putString("video_favorite_count", "" + itemList.get(position).get("video_favorite_count"));
                    bundle.putString("video_time", "" + itemList.get(position).get("video_time"));
                    bundle.putString("video_uid", "" + itemList.get(position).get("video_uid"));
                    //关注状态  1:已关注
                    bundle.putString("video_follow", "" + itemList.get(position).get("video_follow"));
                    //点赞  1:已赞
                    bundle.putString("video_flag", "" + itemList.get(position).get("video_flag"));

                    Intent intent = new Intent(VideoDetailActivity.this, VideoDetailActivity.class);
                    // The action is copied so the new screen's recommendation request picks the
                    // same last argument as this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    intent.setAction(intentAction);
                    VideoDetailActivity.this.startActivity(intent);
                } else if (VideoDateTypeEnum.AD.getType().intValue() == type.intValue()) {
                    // Ad entries hold the ad response object itself; the click is reported to it
                    // with the tapped row view, then the ad position is sent through
                    // PositionMessenger with the value 2.
                    NativeAdsResponse response = (NativeAdsResponse) itemList.get(position).get("ad_obj");
                    response.setAdClick(view);
                    PositionMessenger.sendPosition(FenveZoEnum.FENVEZO_NATIVE_HORIZONTAL_DETAIL.getPos(), 2);
                }
            }
        });

        // All four controls share this activity's onClick, which dispatches on view id.
        backIcon.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // The handler is created on the thread running onCreate, the main thread, so handleMessage
        // may update views. It is published statically for senders elsewhere and kept privately so
        // onDestroy can tell whether the static slot still belongs to this screen.
        VideoDetailActivity.incomeHandler = ownIncomeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only what 0 is handled: its data bundle carries the new income as the string
                    // coinCount, shown as is, so a missing value shows as null. Other codes are
                    // ignored.
                    case 0:
                        Bundle data = msg.getData();
                        String coinCount = data.getString("coinCount");
                        todayIncomeView.setText("" + coinCount);
                        break;
                }
            }
        };
    }

    /**
     * 点击返回事件
     */
    @Override
    public void onBackPressed() {
        // The player sees the back press first; when backPress returns true the press counts as
        // handled and the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_black_ico:
                // The on-screen back icon goes through onBackPressed so the player's check runs
                // here too.
                onBackPressed();
                break;
            case R.id.tv_focus_btn:   //关注用户
                // Follow, like and share each require a logged-in session; otherwise the user is
                // sent to login and nothing else happens.
                if (UserSession.getInstance().isLoggedIn(this)) {
                    followUser();
                } else {
                    UserSession.getInstance().goToLogin(this);
                }
                break;
            case R.id.iv_video_detail_favorite_btn://点赞
                if (UserSession.getInstance().isLoggedIn(this)) {
                    this.likeVideo();
                } else {
                    UserSession.getInstance().goToLogin(this);
                }
                break;
            case R.id.iv_video_item_share://分享
                if (UserSession.getInstance().isLoggedIn(this)) {
                    this.shareVideo();
                } else {
                    UserSession.getInstance().goToLogin(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler holds this screen's views. A related video opens a new screen
        // before this one closes, so it is cleared only while it is still this screen's own.
        if (incomeHandler == ownIncomeHandler) {
            incomeHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from releasing the players is printed, so pausing continues.
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频点赞
     */
    private void likeVideo() {
        // The liked look and disabled state are applied before the request, so the button stays
        // red and disabled whatever the reply; only the count waits for a code 1 reply.
        favoriteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorite_red));
        favoriteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_favorite_heart));
        favoriteButton.setEnabled(false);
        LikeTask likeTask = new LikeTask(this, false, new LikeTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        Resp resp = JSON.parseObject(result, Resp.class);
                        if (null != resp && resp.getCode() == 1) {
                            //更新点赞数
                            int count = Integer.valueOf("0" + favoriteCountView.getText());
                            // The shown text is read back with a leading 0, so empty text parses
                            // as 0 and 12 becomes 012, which is 12; the count then shows 13. Text
                            // that does not parse throws and is dropped by the catch.
                            favoriteCountView.setText(TextImageUtils.formatCount("" + (count + 1)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        likeTask.execute(String.valueOf(videoId), String.valueOf(2));
    }

    /**
     * 关注用户
     */
    private void followUser() {
        // Unlike likeVideo, the follow button changes only after a code 1 reply, and that success
        // also shows a toast.
        FollowTask followTask = new FollowTask(this, false, new FollowTask.Callback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        Resp resp = JSON.parseObject(result, Resp.class);
                        if (null != resp && resp.getCode() == 1) {
                            focusButton.setBackground(ContextCompat.getDrawable(VideoDetailActivity.this,
                                    R.drawable.shape_rectangle_focus_gray_bg));
                            focusButton.setTextColor(Color.parseColor("#ffffff"));
                            focusButton.setText("已关注");
                            focusButton.setEnabled(false);
                            UserSession.getInstance().showToast(VideoDetailActivity.this, "即将上线 敬请期待");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The publisher id from the extras identifies whom to follow.
        followTask.execute(videoUid);
    }

    /**
     * 分享视频
     */
    private void shareVideo() {
        LogUtil.debug("", String.format("videoId=%s,videoTitle;%s,img=%s", videoId, videoTitle, videoCover));

        try {

            // Sharing runs on a new background thread, and the surrounding try covers only
            // creating and starting it, so errors inside run are not caught here. The link is
            // built from videoId, and videoTitle is passed in two argument positions.
            new Thread() {
                @Override
                public void run() {
                    String url = "http://share-host.example/app/1.1.4/1/share/shareVideo?videoId=" + videoId;
                    ShareUtils.shareVideo(VideoDetailActivity.this, videoId, videoTitle, url, videoTitle, videoCover);
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
