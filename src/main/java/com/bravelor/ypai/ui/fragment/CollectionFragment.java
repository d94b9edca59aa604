/*
 * Shows the logged-in user's collected videos as a pull-to-refresh list that loads one page at a
 * time. loadData runs a MyCollectionTask for the current page and turns the JSON reply into row
 * maps in newItems. It then advances page and posts the load type (0 first load, 1 load more, 2
 * refresh) to the handler. The handler appends newItems to items on the handler's thread and
 * creates or notifies the adapter. The adapter, the handler and onRefresh all share the items
 * list, so a refresh clears it before page 1 is loaded again.
 */
package com.bravelor.ypai.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.VideoListAdapter;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.MyCollectionTask;
import com.bravelor.ypai.proto.resp.RespVideos;
import com.bravelor.ypai.proto.resp.vo.VideoInfo;
import com.bravelor.ypai.ui.activity.LoginActivity;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.PullDownView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing PullDownListener lets the PullDownView call onRefresh and onLoadMore directly.
 */
public class CollectionFragment extends Fragment implements View.OnClickListener, PullDownView.PullDownListener {

    private View rootView;
    private PullDownView pullDownView;
    private ListView listView;
    private VideoListAdapter adapter;
    /**
     * The same list object is given to the adapter, so rows appended here appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> items;
    /**
     * Holds the batch parsed from the latest reply; it is replaced on each parse with videos and
     * read later by the handler.
     */
    private List<Map<String, Object>> newItems;
    private LinearLayout emptyLayout;
    /**
     * The page sent with the next request. It starts at 1, goes up only after a batch with videos,
     * and goes back to 1 on refresh. For example, the first load sends "1", gets rows and moves to
     * 2, so the next load-more sends "2".
     */
    private int page = 1;
    /**
     * msg.what is the type given to loadData. Cases 0 and 1 fall through to the shared notify and
     * end the load-more state; case 2 ends the refresh state instead.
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
                    items.addAll(newItems);
                    // The first load builds the adapter over items itself and switches on
                    // automatic load-more.
                    adapter = new VideoListAdapter(getContext(), items);
                    listView.setAdapter(adapter);
                    pullDownView.enableAutoLoadMore(true, 1);
                    break;
                case 1:
                    //加载更多数据
                    items.addAll(newItems);
                    // With no adapter yet, the appended rows stay in items and nothing is
                    // notified.
                    if (adapter == null) {
                        return;
                    }
                    break;
                case 2:
                    //刷新数据
                    items.addAll(newItems);
                    // A refresh can bring the first rows, when no earlier load gave any.
                    if (adapter == null) {
                        adapter = new VideoListAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                        pullDownView.enableAutoLoadMore(true, 1);
                    }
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

    private void initViews() {
        pullDownView = (PullDownView) rootView.findViewById(R.id.video_item_view);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.colletion_layout);
        // initState runs on the PullDownView before its ListView is read below.
        pullDownView.initState();
        listView = pullDownView.getListView();
    }

    /**
     * type chooses the handler branch and showProgress is passed to the task. Rows reach the
     * handler only when a successful reply holds at least one video.
     */
    private void loadData(final Integer type, boolean showProgress){
        new MyCollectionTask(getContext(), showProgress, new MyCollectionTask.Listener() {
            @Override
            public void onResult(String result) {
                // A null result leaves the list and page as they are.
                if (result != null) {
                    try {
                        RespVideos resp = JSON.parseObject(result, RespVideos.class);
                        if (resp != null) {
                            // For code 999 the server message is shown, LoginActivity is opened
                            // and the host activity is finished; control then still reaches the
                            // checks below.
                            if (resp.getCode() == 999) {
                                UserSession.getInstance().showToast(getActivity(), resp.getMessage());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            }
                            if (resp.getCode() == 1) {
                                // A successful response without data shows the empty-collection
                                // picture instead of a list, and ends a refresh.
                                if (resp.getData() == null) {
                                    emptyLayout.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.img_no_collection));
                                    pullDownView.notifyRefreshDone();
                                } else {
                                    // Each video becomes one map marked with the VIDEO data type
                                    // and keyed by the video_* names.
                                    newItems = new ArrayList<>();
                                    List<VideoInfo> videoInfoList = resp.getData().getVideoList();
                                    if (videoInfoList != null && videoInfoList.size() > 0) {
                                        VideoInfo videoInfo;
                                        Map<String, Object> map;
                                        for (int i = 0, count = videoInfoList.size(); i < count; i++) {
                                            videoInfo = videoInfoList.get(i);
                                            map = new HashMap<>();
                                            //视频
                                            map.put("data_type", VideoDateTypeEnum.VIDEO.getType());

                                            map.put("video_id", videoInfo.getId());
                                            map.put("video_view_type", videoInfo.getShow_type());
                                            map.put("video_url", videoInfo.getVideo_url());
                                            map.put("video_cover", videoInfo.getCover_url());
                                            map.put("video_desc", videoInfo.getDescribe());
                                            // When a video has no user info, the header and name
                                            // are stored as empty strings instead of null.
                                            if (videoInfo.getUserInfo() == null) {
                                                map.put("video_user_header", "");
                                                map.put("video_user_name", "");
                                            } else {
                                                map.put("video_user_header", videoInfo.getUserInfo().getHeadImg());
                                                map.put("video_user_name", videoInfo.getUserInfo().getNickname());
                                            }
                                            map.put("video_view_count", videoInfo.getPlay_cnt());
                                            // longValue unboxes the play time, so a video without
                                            // one throws and is handled by the catch below.
                                            map.put("video_time", TextImageUtils.formatDuration(videoInfo.getPlay_time().longValue()));

                                            newItems.add(map);
                                        }
                                    } else {
                                        // An empty video list shows the no-more footer and posts
                                        // nothing, so page stays the same.
                                        pullDownView.setNoMoreFooter();
                                        return;
                                    }
                                    // page goes up before the post, so a later load-more asks for
                                    // the following page.
                                    ++page;
                                    handler.sendEmptyMessage(type);
                                    return;
                                }
                            }else{
                                // Any code other than 1, including 999, shows the empty-collection
                                // picture.
                                emptyLayout.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.img_no_collection));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while parsing or mapping shows the no-more footer.
                        pullDownView.setNoMoreFooter();
                    }
                }
            }
        }).execute(String.valueOf(page));
    }

    private void bindListeners() {
        pullDownView.setOnPullDownListener(this);
    }

    /**
     * items must exist before resetData clears it. Data loads only for a logged-in user; otherwise
     * the list stays empty.
     */
    private void initData() {
        items = new ArrayList<>();
        resetData();
        if(UserSession.getInstance().isLoggedIn(getActivity())) {
            loadData(0, false);
        }
    }

    private void resetData() {
        this.page = 1;
        this.items.clear();
        // On the first call from initData the adapter is still null, so the list starts with no
        // adapter.
        this.listView.setAdapter(this.adapter);
        if(this.adapter != null){
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Stops any playing video, then empties the list at once before page 1 is requested with
        // the refresh type.
        JCVideoPlayer.releaseAllVideos();
        page = 1;
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData(2, false);
    }

    @Override
    public void onLoadMore() {
        // Asks for whatever page the last successful load left.
        loadData(1, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the loaded list when the view is created again;
        // onDestroyView has already detached it from its old parent.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_collection, null);
        // initViews must run first, because initData uses listView in resetData and bindListeners
        // uses pullDownView.
        initViews();
        initData();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching rootView lets the next onCreateView return the same view and add it to a new
        // container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        super.onDestroyView();
    }
}
