/*
 * Shows the short-video feed, where each row map is either a video or a native ad, told apart by
 * getItemViewType from BaseListAdapter. getView builds the matching row layout and caches its
 * views in a HotVideoViewHolder or AdViewHolder tag. Video rows get a cover size, counts and a
 * share button. Ad rows get a title and image, and each ad item reports one impression.
 * getViewTypeCount tells the list there are two layouts, so recycled views come back only for rows
 * of the same type.
 */
package com.bravelor.ypai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvezo.polysdk.view.NativeAdsResponse;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bravelor.ypai.R;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.util.DensityUtil;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PositionMessenger;
import com.bravelor.ypai.util.ShareUtils;
import com.bravelor.ypai.util.TextImageUtils;

import java.util.List;
import java.util.Map;

/**
 * 短视频列表
 */
public class HotVideoAdapter extends BaseListAdapter {

    private Activity activity;

    private LayoutInflater inflater;

    /**
     * setData runs after the inflater is set. A null list leaves items as the empty list created
     * in BaseListAdapter.
     */
    public HotVideoAdapter(Activity activity, List<Map<String, Object>> data) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        setData(data);
    }

    /**
     * Replaces items with the caller's list, not a copy. The ad branch of getView writes isShow
     * back into these same maps.
     */
    public void setData(List<Map<String, Object>> data) {
        if (data != null) {
            this.items = data;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row whose type is neither VIDEO nor AD gets convertView back unchanged, and that may
        // be null.
        final int curType = getItemViewType(position);
        if (curType == VideoDateTypeEnum.VIDEO.getType()) {
            HotVideoViewHolder hvHolder = new HotVideoViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_hot_video, null);
                hvHolder.idView = (TextView) convertView.findViewById(R.id.tv_video_id);
                hvHolder.showTypeView = (TextView) convertView.findViewById(R.id.tv_video_show_type);
                hvHolder.shareButton = (ImageView) convertView.findViewById(R.id.iv_video_item_share);
                hvHolder.viewCountView = (TextView) convertView.findViewById(R.id.tv_video_view_count);
                hvHolder.favoriteCountView = (TextView) convertView.findViewById(R.id.tv_video_item_favorite_count);
                hvHolder.timeView = (TextView) convertView.findViewById(R.id.tv_video_time);
                hvHolder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.player_video_cover);
                convertView.setTag(hvHolder);
            } else {
                hvHolder = (HotVideoViewHolder) convertView.getTag();
            }
            // video_view_type must be present and numeric. A value of 1 gives a 450dp cover and
            // any other value 220dp, each converted to pixels for this screen.
            int showType = Integer.valueOf("" + items.get(position).get("video_view_type"));
            hvHolder.showTypeView.setText(String.valueOf(showType));
            ViewGroup.LayoutParams lp = hvHolder.coverView.getLayoutParams();
            lp.height = 1 == showType ? DensityUtil.dpToPx(activity, 450.0F) : DensityUtil.dpToPx(activity, 220.0F);
            hvHolder.coverView.setLayoutParams(lp);

            hvHolder.idView.setText("" + items.get(position).get("video_id"));
            hvHolder.viewCountView.setText(TextImageUtils.formatCount("" + items.get(position).get("video_view_count")) + " 次观看");
            hvHolder.favoriteCountView.setText(TextImageUtils.formatCount("" + items.get(position).get("video_favorite_count")));
            hvHolder.timeView.setText("" + items.get(position).get("video_time"));

            String videoUrl = "" + items.get(position).get("video_url");
            // The cover is loaded through Glide into the SimpleDraweeView, then cropped to fill
            // the height set above.
            Glide.with(activity)
                    .load(items.get(position).get("video_cover"))
                    .into(hvHolder.coverView);
            hvHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A new listener is set on every bind, so a recycled button always acts for the row it
            // now shows. position is final, and the map is read again when the button is clicked.
            hvHolder.shareButton.setOnClickListener((new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a logged-in user can share. Anyone else is sent to the login screen.
                    if (UserSession.getInstance().isLoggedIn(activity)) {
                        final String videoId = "" + items.get(position).get("video_id");
                        final String videoTitle = "" + items.get(position).get("video_title");
                        final String img = "" + items.get(position).get("video_cover");
                        LogUtil.debug("", String.format("videoId=%s,videoTitle;%s,img=%s", videoId, videoTitle, img));
                        try {
                            // ShareUtils.shareVideo runs on a new thread, off the main thread. The
                            // share link is built from the video id, and the title and cover go
                            // along with it. The catch covers only starting the thread, not errors
                            // inside run.
                            Thread shareThread = new Thread(){
                                @Override
                                public void run() {
                                    ShareUtils.shareVideo(activity, videoId, videoTitle, "http://video-share.example/app/1.1.4/1/share/shareVideo?videoId=" + videoId,videoTitle, img);
                                }
                            };
                            shareThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //没有登录，则跳转到登录页面
                        UserSession.getInstance().goToLogin(activity);
                    }
                }
            }));
        } else if ( curType == VideoDateTypeEnum.AD.getType()) {
            AdViewHolder adHolder = new AdViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_video_ad, null);
                adHolder.adId = (TextView) convertView.findViewById(R.id.tv_item_ad_id);
                adHolder.adName = (TextView) convertView.findViewById(R.id.tv_item_ad_name);
                adHolder.adPos = (TextView) convertView.findViewById(R.id.tv_item_ad_pos);
                adHolder.adSid = (TextView) convertView.findViewById(R.id.tv_item_ad_sid);
                adHolder.adImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_ad_img);
                adHolder.adLink = (TextView) convertView.findViewById(R.id.tv_item_ad_link);
                adHolder.adSession = (TextView) convertView.findViewById(R.id.tv_item_ad_session);
                adHolder.dataType = (TextView) convertView.findViewById(R.id.tv_item_data_type);
                convertView.setTag(adHolder);
            } else {
                adHolder = (AdViewHolder) convertView.getTag();
            }
            // ad_obj must hold a NativeAdsResponse. Its title and image fill the row, with the
            // image stretched to the view's bounds.
            final NativeAdsResponse adsResponse = (NativeAdsResponse)items.get(position).get("ad_obj");
            adHolder.adName.setText(adsResponse.getmTitle());
            adHolder.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(activity).load(adsResponse.getmImageUrl()).into(adHolder.adImage);
            // isShow must be a non-null Boolean in each ad map, because it is unboxed here. The
            // first bind of an ad reports the impression with this row view, sends the ad position
            // with a count of 1 and sets isShow to true. Later binds and recycled rows therefore
            // do not report it again.
            Boolean isShow = (Boolean) items.get(position).get("isShow");
            if (!isShow) {
                adsResponse.setAdImpression(convertView);
                PositionMessenger.sendPosition(FenveZoEnum.FENVEZO_NATIVE_RECOMMOND_VIDEOS.getPos(), 1);
                items.get(position).put("isShow", true);
            }
        }
        return convertView;
    }

    /**
     * Must cover every type getItemViewType returns except the ignored one, which are 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches one video row's views. idView and showTypeView hold the row's id and type as text.
     */
    class HotVideoViewHolder {

        public TextView idView;

        public TextView showTypeView;

        public ImageView shareButton;

        public TextView viewCountView;

        public TextView favoriteCountView;

        public TextView timeView;

        //图片
        public SimpleDraweeView coverView;
    }
}
