/*
 * Shows a row of channel tabs above a pull-to-refresh list of videos mixed with native ads, and
 * opens a detail screen or forwards an ad click when a row is tapped. onCreateView builds the
 * views once, then loadVideos runs a VideosTask for the current channel. Its callback turns the
 * JSON answer into row maps in newDataList and posts a message whose what value is the load type.
 * The handler appends newDataList to dataList, which backs the adapter, and ends the list's
 * loading state. lastPlatformTime is the paging cursor shared by these loads; clearData resets it,
 * and a tab click or a refresh calls clearData before loading again.
 */
package com.bravelor.ypai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.bravelor.magicindicator.FragmentContainerHelper;
import com.bravelor.magicindicator.MagicIndicator;
import com.bravelor.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.bravelor.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.bravelor.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.bravelor.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.bravelor.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.bravelor.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.VideoAdapter;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.bean.ADPosEnum;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.http.task.VideosTask;
import com.bravelor.ypai.proto.resp.RespVideos;
import com.bravelor.ypai.proto.resp.vo.Channel;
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

public class VideoFragment extends Fragment implements View.OnClickListener,PullDownView.PullDownListener{

    /**
     * Kept after the view is destroyed, so onCreateView can return the same view and onDestroyView
     * can detach it from its old parent.
     */
    private View rootView;
    private PullDownView pullDownView;
    private ListView listView;

    private MagicIndicator magicIndicator;
    private CommonNavigator navigator;

    private VideoAdapter adapter;
    /**
     * Replaced in initViews by the session's channel list; the navigator adapter indexes it for
     * the tab count, the titles and the ids used on tab clicks.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Moves the indicator from code: tab clicks call handlePageSelected on it, once it is attached
     * to magicIndicator in setupNavigator.
     */
    private FragmentContainerHelper indicatorHelper = new FragmentContainerHelper();

    private NativeAd nativeAd;
    /**
     * The default is overwritten from the arguments in initViews and by tab clicks; it is sent as
     * the first task parameter and as the "type" extra to detail screens.
     */
    private Integer channelId = 1;
    /**
     * dataList holds every row the adapter shows; newDataList holds only the latest page, built by
     * the task callback or the ad listener and read by the handler.
     */
    private List<Map<String, Object>> dataList, newDataList;

    /**
     * The platform time of the last video in the latest page, or null before the first page and
     * after clearData; it is sent with each request as the second parameter, as a string, or null
     * when unset.
     */
    private Long lastPlatformTime;

    /**
     * The id is stored in the arguments because initViews reads it from there; a fragment built
     * any other way has no arguments for initViews to read.
     */
    public static VideoFragment newInstance(Integer channelId) {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        channelId = this.getArguments().getInt("channelId");
        channels = UserSession.getInstance().getChannels(getContext());
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        pullDownView = (PullDownView) rootView.findViewById(R.id.video_item_view);
        listView = pullDownView.getListView();
        pullDownView.setHideHeader();
        pullDownView.showLoading();
    }

    /**
     * type is passed straight through as the handler's what value and picks first load, load more
     * or refresh. showProgress is forwarded to VideosTask.
     */
    private void loadVideos(final Integer type, boolean showProgress) {
        // Task parameters, in order: channel id, paging cursor or null, the first-list ad
        // position, and null.
        new VideosTask(this.getContext(), showProgress, new VideosTask.Callback() {
            @Override
            public void onResult(String result) {
                // A failed load posts an empty page, so the handler appends no earlier page again.
                newDataList = new ArrayList<>();
                try {
                    if (result != null) {
                        RespVideos respVideos = JSON.parseObject(result, RespVideos.class);
                        if (respVideos != null) {
                            if (respVideos.getCode() == 1) {
                                VideoAdInfo videoAdInfo = respVideos.getData();
                                if (videoAdInfo != null) {
                                    // i counts the videos, so only the last one sets the cursor:
                                    // with 3 videos, i reaches 2 == size - 1 on the third. An
                                    // empty list runs no pass and leaves the cursor as it was.
                                    int i = 0;
                                    List<VideoInfo> videoInfos = videoAdInfo.getVideoList();
                                    int size = videoInfos.size();
                                    for (VideoInfo videoInfo : videoInfos) {
                                        Map<String, Object> dataMap = new HashMap<>();
                                        dataMap.put("data_type", VideoDateTypeEnum.VIDEO.getType());
                                        dataMap.put("video_id", videoInfo.getId());
                                        dataMap.put("video_view_type", videoInfo.getShow_type());
                                        dataMap.put("video_url", videoInfo.getVideo_url());
                                        dataMap.put("video_cover", videoInfo.getCover_url());
                                        // User info is read without a null check; if it throws,
                                        // the outer catch posts type with only the rows built so
                                        // far.
                                        dataMap.put("video_user_header", videoInfo.getUserInfo().getHeadImg());
                                        dataMap.put("video_user_name", videoInfo.getUserInfo().getNickname());
                                        dataMap.put("video_view_count", videoInfo.getPlay_cnt());
                                        dataMap.put("video_favorite_count", videoInfo.getLike_cnt());
                                        // The duration is turned into display text here, so the
                                        // adapter receives a string rather than the raw play time.
                                        dataMap.put("video_time", TextImageUtils.formatDuration(videoInfo.getPlay_time()));
                                        dataMap.put("video_source", videoInfo.getSource());
                                        dataMap.put("video_title", videoInfo.getTitle());
                                        dataMap.put("video_platform_time", videoInfo.getPlatform_time());
                                        dataMap.put("video_uid", videoInfo.getUser_id());
                                        dataMap.put("video_follow", videoInfo.getFollow());
                                        dataMap.put("video_flag", videoInfo.getFlag());
                                        newDataList.add(dataMap);
                                        if (i >= size - 1) {
                                            lastPlatformTime = videoInfo.getPlatform_time();
                                        }
                                        i++;
                                    }
                                    // The video page is posted to the handler before the ad is
                                    // requested. A loaded ad replaces newDataList with its ads
                                    // and posts the same type again.
                                    handler.sendEmptyMessage(type);
                                    // A NativeAd is built for the horizontal detail position with
                                    // the hosting activity; only its listener, set below, feeds
                                    // rows back to this screen.
                                    nativeAd = new NativeAd(getActivity(), FenveZoEnum.FENVEZO_NATIVE_HORIZONTAL_DETAIL.getPos());
                                    nativeAd.setListener(new NativeAdsListener() {
                                        @Override
                                        public void onAdFailed(String s) {
                                        }

                                        @Override
                                        public void onAdReady(ArrayList<NativeAdsResponse> arrayList) {
                                            try {
                                                // A fresh list keeps the video page that was already
                                                // posted from being appended a second time; null
                                                // responses are skipped and every ad row starts with
                                                // isShow false.
                                                newDataList = new ArrayList<>();
                                                for (int i = 0; i < arrayList.size(); i++) {
                                                    NativeAdsResponse nativeAdsResponse = arrayList.get(i);
                                                    if (nativeAdsResponse != null) {
                                                        Map<String, Object> dataMap = new HashMap<>();
                                                        dataMap.put("data_type", VideoDateTypeEnum.AD.getType());
                                                        dataMap.put("ad_obj", nativeAdsResponse);
                                                        dataMap.put("isShow", false);
                                                        newDataList.add(dataMap);
                                                    }
                                                }
                                                // The ads are appended after the videos by a second
                                                // message of the same type; for type 0 that builds a
                                                // new adapter over the same dataList again.
                                                handler.sendEmptyMessage(type);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Even a partly built ad list is posted, so the ads
                                                // collected before the error are still shown.
                                                handler.sendEmptyMessage(type);
                                            }
                                        }
                                    });
                                } else {
                                    // No data: the footer shows no more pages and no message is
                                    // posted, so the list is left as it is and the loading state
                                    // is not ended by the handler.
                                    pullDownView.setNoMoreFooter();
                                }
                            } else {
                                // A code other than 1 is handled like an empty answer: the footer
                                // is set and nothing is posted.
                                pullDownView.setNoMoreFooter();
                            }
                        } else {
                            // An answer that parses to null posts the empty page, so the handler
                            // still ends the loading or refresh state.
                            handler.sendEmptyMessage(type);
                        }
                    } else {
                        // A null result, e.g. from a failed request, is handled the same way as an
                        // unparseable one.
                        handler.sendEmptyMessage(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(type);
                }
            }
        }).execute(String.valueOf(channelId), lastPlatformTime == null ? null : String.valueOf(lastPlatformTime), String.valueOf(ADPosEnum.AD_POS_FIRST_LIST.getPos()), null);
    }

    // what: 0 = first load, 1 = load more, 2 = refresh
    private Handler handler = new Handler() {
        // Each case appends newDataList to dataList and then tells the adapter and pullDownView;
        // the cases differ only in adapter setup and which loading state they end.
        public void handleMessage(Message msg) {
            // An answer that arrives after the screen has closed has no screen to show it on.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Only the first-load case guards against a null page; the other two cases
                    // read newDataList without a check.
                    if (newDataList != null) {
                        dataList.addAll(newDataList);
                    }
                    // A new adapter is built on every first-load message, including the second one
                    // that carries ads, and auto load more is turned on only from here.
                    adapter = new VideoAdapter(getActivity(), dataList);
                    listView.setAdapter(adapter);
                    pullDownView.enableAutoLoadMore(true, 1);
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyLoadMoreComplete();
                    break;
                case 1:
                    dataList.addAll(newDataList);
                    // A load-more answer that arrives before any adapter exists still appends its
                    // rows but updates no view.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyLoadMoreComplete();
                    }
                    break;
                // Refresh expects an adapter from an earlier first load, because the adapter is
                // used without a check.
                case 2:
                    dataList.addAll(newDataList);
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyRefreshDone();
                    break;
            }
        }
    };

    private void setupNavigator() {

        navigator = new CommonNavigator(getContext());
        navigator.setSkimOver(true);
        navigator.setAdapter(new CommonNavigatorAdapter(){
            @Override
            public int getCount() {
                // An empty channel list gives no tabs.
                return channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator uses the same colour value as the title clip colour below, so the
                // line and the selected text match.
                indicator.setColors(Color.parseColor("#ff4846"));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ClipPagerTitleView titleView = new ClipPagerTitleView(context);
                titleView.setText(channels.get(position).getName());
                titleView.setTextColor(Color.parseColor("#333333"));
                titleView.setClipColor(Color.parseColor("#ff4846"));
                titleView.setTextSize(getContext().getResources().getDimension(R.dimen.font_video_nav));
                // setPadding takes pixels, so this padding is 14 px on every screen density.
                titleView.setPadding(14, 0, 14, 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current channel does nothing. The new id is stored before
                        // clearData and loadVideos, so the request and the cleared cursor both
                        // belong to the new channel.
                        if (channelId != channels.get(position).getId()) {
                            pullDownView.showLoading();
                            channelId = channels.get(position).getId();
                            indicatorHelper.handlePageSelected(position);
                            clearData();
                            loadVideos(0, false);
                        }
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        indicatorHelper.attachMagicIndicator(magicIndicator);

        // Pull gestures call back into onRefresh and onLoadMore on this fragment.
        pullDownView.setOnPullDownListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is taken down by one before it indexes dataList, so list
                // row 1 maps to dataList entry 0.
                position = position - 1;
                // The value is joined with an empty string and parsed, so the type matches whether
                // it was stored as a number or as text.
                int type = Integer.valueOf(dataList.get(position).get("data_type") + "");
                if (VideoDateTypeEnum.VIDEO.getType() == type) {
                    Integer videoViewType = Integer.valueOf(dataList.get(position).get("video_view_type") + "");
                    Bundle bundle = new Bundle();
                    // The detail screens receive the channel id under the key "type".
                    bundle.putInt("type", channelId);
                    bundle.putInt("video_view_type", videoViewType);
                    bundle.putString("video_id", dataList.get(position).get("video_id") + "");
                    bundle.putString("video_platform_time", dataList.get(position).get("video_platform_time") + "");
                    bundle.putString("video_title", dataList.get(position).get("video_title") + "");
                    bundle.putString("video_url", dataList.get(position).get("video_url") + "");
                    bundle.putString("video_cover", dataList.get(position).get("video_cover") + "");
                    bundle.putString("video_user_header", dataList.get(position).get("video_user_header") + "");
                    bundle.putString("video_user_name", dataList.get(position).get("video_user_name") + "");
                    bundle.putString("video_view_count", dataList.get(position).get("video_view_count") + "");
                    bundle.putString("video_favorite_count", dataList.get(position).get("video_favorite_count") + "");
                    bundle.putString("video_time", dataList.get(position).get("video_time") + "");
                    bundle.putString("video_uid", dataList.get(position).get("video_uid") + "");
                    bundle.putString("video_follow", dataList.get(position).get("video_follow") + "");
                    bundle.putString("video_flag",dataList.get(position).get("video_flag") + "");
                    Intent intent;
                    // A view type of 1 opens the vertical detail screen; any other value opens the
                    // standard video detail screen.
                    if (videoViewType == 1) {
                        intent = new Intent(getActivity(), VerticalDetailActivity.class);
                    } else {
                        intent = new Intent(getActivity(), VideoDetailActivity.class);
                    }
                    intent.putExtras(bundle);
                    intent.setAction("com.bravelor.action.VIDEO_FRAGMENT");
                    startActivity(intent);
                } else if (VideoDateTypeEnum.AD.getType() == type) {
                    // Ad rows hold the SDK response object under "ad_obj", which receives the
                    // clicked row view before the position is reported.
                    NativeAdsResponse nativeAdsResponse = (NativeAdsResponse) dataList.get(position).get("ad_obj");
                    nativeAdsResponse.setAdClick(view);
                    PositionMessenger.sendPosition(FenveZoEnum.FENVEZO_NATIVE_VIDEOS.getPos(), 2);
                }
            }
        });
    }

    /**
     * Resets the cursor so the next request starts at the first page. dataList is cleared in place
     * because the adapter holds the same list; on the first call adapter is still null.
     */
    private void clearData() {
        lastPlatformTime = null;
        dataList.clear();
        listView.setAdapter(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * dataList must exist before clearData runs, because clearData clears it in place.
     */
    private void initData() {
        dataList = new ArrayList<>();
        clearData();
        loadVideos(0, false);
    }

    @Override
    public void onClick(View v) {}

    /**
     * Clears first, so the refresh answer replaces the rows instead of adding to them; the
     * handler's refresh case ends the refresh state.
     */
    @Override
    public void onRefresh() {
        clearData();
        loadVideos(2, false);
    }

    @Override
    public void onLoadMore() {
        loadVideos(1, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view means initViews, setupNavigator and initData run only once per
        // fragment instance, and the loaded rows survive view recreation.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_video, null);
        initViews();
        setupNavigator();
        initData();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The cached view is detached from its old container so that onCreateView can hand the
        // same view to a new container later.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }


}
