/*
 * Shows a list of videos. Each row map fills an embedded JCVideoPlayerCustom player, sized by
 * video_view_type, plus the uploader's avatar, name, view count and description. getView inflates
 * or recycles a row and stores its views in the holder field. It then sets up the player with
 * video_url and loads the cover thumbnail only when the player's setup result asks for one.
 */
package com.bravelor.ypai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bravelor.ypai.R;
import com.bravelor.ypai.util.DensityUtil;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.JCVideoPlayerCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends BaseAdapter{

    private Context context;

    private LayoutInflater inflater;

    private List<Map<String, Object>> data;

    /**
     * Static, so all instances share one holder. Each getView call reassigns it before reading it,
     * so it points at the row being bound.
     */
    private static VideoCollectionViewHolder holder;
    public VideoListAdapter(Context context,List<Map<String, Object>> data){
        this.context = context;
        setData(data);
        inflater = LayoutInflater.from(context);
    }
    /**
     * A null list becomes a new empty list, so getCount never sees null. Otherwise the caller's
     * list is used directly, not copied.
     */
    public void setData(List<Map<String, Object>> data){
        if(data ==null){
            this.data = new ArrayList<Map<String,Object>>();
        }else{
            this.data = data;
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            holder = new VideoCollectionViewHolder();
            convertView = inflater.inflate(R.layout.list_item_collection_video, null);
            holder. headerImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_header_img);
            holder. idView = (TextView) convertView.findViewById(R.id.tv_video_id);
            holder. showTypeView = (TextView) convertView.findViewById(R.id.tv_video_show_type);
            holder. userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder. viewCountView = (TextView) convertView.findViewById(R.id.tv_video_view_count);
            holder. descView = (TextView) convertView.findViewById(R.id.tv_video_desc);
            holder. playerView = (JCVideoPlayerCustom) convertView.findViewById(R.id.player_list_video);
            convertView.setTag(holder);
        }else{
            holder = (VideoCollectionViewHolder) convertView.getTag();
        }
        // video_view_type must be present and numeric. A value of 1 gives the player 450dp of
        // height and anything else 220dp, converted to pixels for this screen.
        int showType = Integer.valueOf("" + data.get(position).get("video_view_type"));
        holder.showTypeView.setText(String.valueOf(showType));
        ViewGroup.LayoutParams lp=holder.playerView.getLayoutParams();
        lp.height = 1 == showType? DensityUtil.dpToPx(context, 450.0F) : DensityUtil.dpToPx(context, 220.0F);
        holder.playerView.setLayoutParams(lp);

        holder.idView.setText("" + data.get(position).get("video_id"));
        holder.userNameView.setText("" + data.get(position).get("video_user_name"));
        holder.viewCountView.setText(TextImageUtils.formatCount("" + data.get(position).get("video_view_count")) + " 次观看");
        holder.descView.setText("" + data.get(position).get("video_desc"));

        String videoUrl = ""+data.get(position).get("video_url");

        // Rows in this list hide the player's back button.
        holder.playerView.backButton.setVisibility(View.GONE);
        // The boolean returned by setUpVideo decides whether the cover is loaded into the player's
        // thumbnail. When it is false, the thumbnail is left as it is.
        boolean showThumb = holder.playerView.setUpVideo(videoUrl, 1, "", "-1");
        if(showThumb){
            // 设置缩略图
            Glide.with(context).load(data.get(position).get("video_cover")).into(holder.playerView.thumbImageView);
            holder.playerView.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The uploader's avatar is requested at 100 by 100. A missing video_user_header is passed
        // on as the text "null".
        TextImageUtils.loadImage(holder.headerImage, ""+data.get(position).get("video_user_header"), 100, 100);
        return convertView;
    }

    /**
     * Holds one row's views so that recycled rows skip findViewById.
     */
    class VideoCollectionViewHolder {
        //用户头像
        public SimpleDraweeView headerImage;

        public TextView idView;

        public TextView showTypeView;

        //用户昵称
        public TextView userNameView;

        public TextView viewCountView;

        public TextView descView;

        //视频
        public JCVideoPlayerCustom playerView;
    }
}
