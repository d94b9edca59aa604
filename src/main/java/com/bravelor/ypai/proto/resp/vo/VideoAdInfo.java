/*
 * Payload of RespVideos: a list of VideoInfo plus a single AdInfo, so each response carries at
 * most one ad alongside any number of videos.
 */
package com.bravelor.ypai.proto.resp.vo;

import java.util.List;

/**
 * 视频信息
 *
 */
public class VideoAdInfo {
    private AdInfo adBean;

    private List<VideoInfo> videoList;

    public AdInfo getAdBean() {
        return adBean;
    }

    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    public void setAdBean(AdInfo adBean) {
        this.adBean = adBean;
    }

    public void setVideoList(List<VideoInfo> videoList) {
        this.videoList = videoList;
    }
}
