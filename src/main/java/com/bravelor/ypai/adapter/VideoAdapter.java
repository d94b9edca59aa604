package com.bravelor.ypai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.polysdk.view.NativeAdsResponse;
import com.bravelor.ypai.bean.FenveZoEnum;
import com.bravelor.ypai.bean.VideoDateTypeEnum;
import com.bravelor.ypai.util.PositionMessenger;

import java.util.List;
import java.util.Map;

/**
 * 频道视频列表
 *
 * The rows are those of HotVideoAdapter. Only the ad slot differs: an ad row's impression is
 * reported under the slot of the list the ad was loaded for, which is also the slot its click is
 * reported under.
 */
public class VideoAdapter extends HotVideoAdapter {

    private String adPos;

    public VideoAdapter(Activity activity, List<Map<String, Object>> data) {
        this(activity, data, FenveZoEnum.FENVEZO_NATIVE_VIDEOS.getPos());
    }

    protected VideoAdapter(Activity activity, List<Map<String, Object>> data, String adPos) {
        super(activity, data);
        this.adPos = adPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // HotVideoAdapter reports a first shown ad under its own slot. The row is marked shown
        // before it binds, so it skips that, and the impression is reported here under adPos.
        boolean firstShow = false;
        if (getItemViewType(position) == VideoDateTypeEnum.AD.getType()) {
            firstShow = !(Boolean) items.get(position).get("isShow");
            items.get(position).put("isShow", true);
        }
        View view = super.getView(position, convertView, parent);
        if (firstShow) {
            NativeAdsResponse adsResponse = (NativeAdsResponse) items.get(position).get("ad_obj");
            adsResponse.setAdImpression(view);
            PositionMessenger.sendPosition(adPos, 1);
        }
        return view;
    }
}
