/*
 * Shows a feed of popular videos mixed with native ads, loaded in batches by HotVideoTask.
 * loadData sends the platform time of the last video shown and an ad position, then parses the
 * reply into row maps in newItems. It posts the load type (0 first load, 1 load more, 2 refresh)
 * to the handler, which appends the batch to items on the handler's thread. After each video batch
 * a native ad request is set up, and any ads it returns are posted as a second batch of the same
 * type. Tapping a row opens a detail screen for a video or passes the click to an ad.
 */
package com.bravelor.ypai.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvezo.polysdk.listener.NativeAdsListener;
import com.fenvezo.polysdk.view.NativeAd;
import com.fenvezo.polysdk.view.NativeAdsResponse;
import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.HotVideoAdapter;
import com.bravelor.ypai.bean.ADPosEnum;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.HotVideoTask;
import com.bravelor.ypai.proto.resp.RespVideos;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.proto.resp.vo.VideoAdInfo;
import com.bravelor.ypai.proto.resp.vo.VideoInfo;
import com.bravelor.ypai.ui.activity.VerticalDetailActivity;
import com.bravelor.ypai.ui.activity.VideoDetailActivity;
import com.bravelor.ypai.util.PositionMessenger;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门视频列表
 */
public class HotFragment extends Fragment implements View.OnClickListener, PullDownView.PullDownListener {

    private View rootView;
    private PullDownView pullDownView;
    private ListView listView;
    /**
     * Holds video rows and ad rows in the order their batches arrived; the adapter reads the same
     * list.
     */
    private List<Map<String, Object>> items;
    /**
     * Replaced both by the video reply and by the ad callback, and read by the handler when each
     * message is handled.
     */
    private List<Map<String, Object>> newItems;
    private HotVideoAdapter adapter;
    private String requestId;
    /**
     * Set to the platform time of the last video in each batch and sent with the next request. It
     * is null on the first load, so null is sent then.
     */
    private Long lastPlatformTime;
    /**
     * msg.what is the load type. Cases 0 and 1 fall through to the shared notify and end the
     * load-more state; case 2 ends the refresh state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An answer that arrives after the screen has closed has no screen to show it on.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    //初始化数据 第一次加载数据
                    if(newItems != null){
                        items.addAll(newItems);
                    }
                    // Every type-0 message, including the ad batch that follows a first load,
                    // builds a new adapter over the same items.
                    adapter = new HotVideoAdapter(getActivity(), items);
                    listView.setAdapter(adapter);
                    pullDownView.enableAutoLoadMore(true, 1);
                    break;
                case 1:
                    //加载更多数据
                    items.addAll(newItems);
                    if (adapter == null) {
                        return;
                    }
                    break;
                case 2:
                    //刷新数据
                    items.addAll(newItems);
                    // A refresh notifies and ends the refresh state, skipping the load-more
                    // completion below.
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyRefreshDone();
                    return;
                default:
                    return;
            }
            // Reached only from cases 0 and 1.
            adapter.notifyDataSetChanged();
            pullDownView.notifyLoadMoreComplete();
        }
    };

    /**
     * Replaced on each reply that carries data.
     */
    private NativeAd nativeAd;

    private void initViews() {
        pullDownView = (PullDownView) rootView.findViewById(R.id.video_item_view);
        // The PullDownView header is hidden before its state is set up.
        pullDownView.setHideHeader();
        pullDownView.initState();
        listView = pullDownView.getListView();
    }

    /**
     * type chooses the handler branch, and showProgress is passed to the task. The handler
     * receives one post for the videos and may receive a later post for ads.
     */
    private void loadData(final Integer type, boolean showProgress){
        new HotVideoTask(getContext(), showProgress, new HotVideoTask.Listener() {
            @Override
            public void onResult(String result) {
                // A failed load posts an empty batch, so the handler appends no earlier batch again.
                newItems = new ArrayList<>();
                try {
                    if (result != null) {
                        RespVideos resp = JSON.parseObject(result, RespVideos.class);
                        // Only code 1 is read for data; any other code falls through to the post
                        // below with an empty batch.
                        if (resp.getCode() == 1) {
                            VideoAdInfo videoInfo = resp.getData();
                            if (videoInfo != null) {

                                Map<String, Object> map;
                                UserInfo user ;
                                int i = 0;
                                // The list size is kept to find the last video in the loop.
                                int dataSize = videoInfo.getVideoList().size();
                                for (VideoInfo video : videoInfo.getVideoList()) {
                                    // Reset for each video, so a video without user info never
                                    // takes the previous video's user.
                                    user = null;
                                    if (video.getUserInfo() != null) {
                                        user = video.getUserInfo();
                                    }

                                    map = new HashMap<>();

                                    //视频
                                    map.put("data_type", VideoDateTypeEnum.VIDEO.getType());

                                    map.put("type", video.getVideo_channel_id());
                                    map.put("video_id", video.getId());
                                    map.put("video_view_type", video.getShow_type());
                                    map.put("video_title", video.getTitle());
                                    map.put("video_url", video.getVideo_url());
                                    map.put("video_cover", video.getCover_url());
                                    // Missing user info gives empty strings for header and name.
                                    map.put("video_user_header", user == null ? "" : user.getHeadImg());
                                    map.put("video_view_count", video.getPlay_cnt());
                                    map.put("video_favorite_count", video.getLike_cnt());
                                    // longValue unboxes the play time, so a video without one
                                    // throws and ends in the catch below.
                                    map.put("video_time", TextImageUtils.formatDuration(video.getPlay_time().longValue()));
                                    map.put("video_platform_time", video.getPlatform_time());
                                    map.put("video_uid", video.getUser_id());
                                    map.put("video_follow", video.getFollow());
                                    map.put("video_flag", video.getFlag());
                                    map.put("video_user_name", user == null ? "" : user.getNickname());

                                    newItems.add(map);
                                    // True only for the last video. With 3 videos, only i = 2
                                    // records its platform time; an empty list leaves
                                    // lastPlatformTime unchanged.
                                    if(i>=dataSize-1){
                                        lastPlatformTime = video.getPlatform_time();
                                    }
                                    i++;
                                }
                                // Posted before the ad request is set up, so the videos show
                                // without waiting for ads.
                                handler.sendEmptyMessage(type);

                                // A loaded ad posts the same type again, with newItems holding
                                // the ads alone.
                                nativeAd = new NativeAd(getActivity(), FenveZoEnum.FENVEZO_NATIVE_RECOMMOND_VIDEOS.getPos());
                                nativeAd.setListener(new NativeAdsListener() {
                                    @Override
                                    public void onAdReady(ArrayList<NativeAdsResponse> ads) {
                                        NativeAdsResponse nativeAdsResponse;
                                        Map<String, Object> adItem;
                                        // A fresh list keeps the video batch already posted from
                                        // being appended a second time.
                                        newItems = new ArrayList<>();
                                        for(int i=0; i<ads.size(); i++){
                                            nativeAdsResponse = ads.get(i);
                                            // Null entries in the ad list are skipped.
                                            if (null == nativeAdsResponse)
                                                continue;

                                            adItem = new HashMap<>();

                                            //广告
                                            adItem.put("data_type", VideoDateTypeEnum.AD.getType());

                                            adItem.put("ad_obj", nativeAdsResponse);
                                            // Each ad row keeps the response object under ad_obj
                                            // so a tap can pass the click to it; isShow starts
                                            // false.
                                            adItem.put("isShow", false);

                                            newItems.add(adItem);
                                        }
                                        // Uses the same type as the videos, so ads go through the
                                        // same handler branch.
                                        handler.sendEmptyMessage(type);
                                    }

                                    @Override
                                    public void onAdFailed(String msg) {
                                    }
                                });
                                return;
                            } else {
                                // A successful reply without data shows the no-more footer and the
                                // server message, and posts nothing.
                                pullDownView.setNoMoreFooter();
                                UserSession.getInstance().showToast(getContext(), resp.getMessage());
                                return;
                            }
                        }
                    }
                    // Reached for a null result or a code other than 1. Posting the type (with no
                    // rows) still lets the handler close the load or refresh state.
                    handler.sendEmptyMessage(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure still posts the type, with whatever rows newItems held at that
                    // point.
                    handler.sendEmptyMessage(type);
                }
            }
        }).execute(requestId, lastPlatformTime !=null ? String.valueOf(lastPlatformTime) : null, String.valueOf(ADPosEnum.AD_POS_FIRST_LIST.getPos()));
    }

    private void bindListeners() {
        pullDownView.setOnPullDownListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one against items, so tapping position 1 reads
                // items.get(0).
                int i = position - 1;
                // Values are read back from the untyped map by turning them into strings and
                // parsing them.
                int type = Integer.valueOf(""+items.get(i).get("data_type"));
                if(VideoDateTypeEnum.VIDEO.getType() == type){
                    Integer videoViewType = Integer.valueOf(""+items.get(i).get("video_view_type"));
                    Bundle bundle = new Bundle();
                    // The "0" prefix is parsed together with the value, so a channel id of 5
                    // becomes "05" and then 5.
                    bundle.putInt("type", Integer.valueOf("0"+items.get(i).get("type")));
                    bundle.putInt("video_view_type", videoViewType);
                    // The remaining values are passed as strings through "" + value, so a null
                    // becomes the text "null".
                    bundle.putString("video_id", "" + items.get(i).get("video_id"));
                    bundle.putString("video_platform_time", "" + items.get(i).get("video_platform_time"));
                    bundle.putString("video_title", "" + items.get(i).get("video_title"));
                    bundle.putString("video_url", "" + items.get(i).get("video_url"));
                    bundle.putString("video_cover", "" + items.get(i).get("video_cover"));
                    bundle.putString("video_user_header", "" + items.get(i).get("video_user_header"));
                    bundle.putString("video_user_name", "" + items.get(i).get("video_user_name"));
                    bundle.putString("video_view_count", "" + items.get(i).get("video_view_count"));
                    bundle.putString("video_favorite_count", "" + items.get(i).get("video_favorite_count"));
                    bundle.putString("video_time", "" + items.get(i).get("video_time"));
                    bundle.putString("video_uid", "" + items.get(i).get("video_uid"));
                    bundle.putString("video_follow", "" + items.get(i).get("video_follow"));
                    bundle.putString("video_flag", "" + items.get(i).get("video_flag"));

                    Intent intent;
                    // A view type of 1 opens the vertical detail screen; any other value opens
                    // VideoDetailActivity.
                    if(videoViewType == 1){
                        intent = new Intent(getActivity(), VerticalDetailActivity.class);
                    }else{
                        intent = new Intent(getActivity(), VideoDetailActivity.class);
                    }
                    intent.putExtras(bundle);
                    // Tags the intent with a fixed action string.
                    intent.setAction("com.bravelor.action.HOT_FRAGMENT");
                    startActivity(intent);
                } else if(VideoDateTypeEnum.AD.getType() == type){
                    NativeAdsResponse ad = ((NativeAdsResponse) items.get(i).get("ad_obj"));
                    // The tapped row view is handed to the ad response for its click handling.
                    ad.setAdClick(view);
                    // 上报广告点击
                    PositionMessenger.sendPosition(FenveZoEnum.FENVEZO_NATIVE_RECOMMOND_VIDEOS.getPos(), 2);

                }
            }
        });

    }

    /**
     * items must exist before resetData clears it; unlike a login check, the feed loads at once.
     */
    private void initData() {
        this.items = new ArrayList<>();

        resetData();
        loadData(0, false);
    }

    private void resetData() {
        // Clearing the platform time makes the next request go out without it.
        this.lastPlatformTime = null;
        this.items.clear();
        this.listView.setAdapter(this.adapter);
        if(this.adapter != null){
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh keeps the current rows and lastPlatformTime, and the new batch is appended
        // after them.
        loadData(2, false);
    }

    @Override
    public void onLoadMore() {
        // The request carries the platform time of the last video already loaded.
        loadData(1, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the loaded feed when the view is created again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_hot, null);

        // A failure during setup is printed and the inflated view is still returned.
        try{
            initViews();
            bindListeners();
            initData();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // Detaching rootView lets the next onCreateView return the same view and add it to a
            // new container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        super.onDestroyView();
    }
}
