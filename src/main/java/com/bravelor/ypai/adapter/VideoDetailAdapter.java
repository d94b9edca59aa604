package com.bravelor.ypai.adapter;

import android.app.Activity;

import com.bravelor.ypai.bean.FenveZoEnum;

import java.util.List;
import java.util.Map;

/**
 * 视频详情页推荐列表
 *
 * The rows of the channel list, with ad impressions reported under the detail page's slot, the
 * slot its ad is loaded from and its clicks are reported under.
 */
public class VideoDetailAdapter extends VideoAdapter {

    public VideoDetailAdapter(Activity activity, List<Map<String, Object>> data) {
        super(activity, data, FenveZoEnum.FENVEZO_NATIVE_HORIZONTAL_DETAIL.getPos());
    }
}
