package com.bravelor.ypai.bill;

/**
 * 视频观看记录
 */

public class VideoBillRecord {

    //视频id
    private Long videoId;
    //观看次数
    private Integer viewCount;

    //观看时长
    private Long viewDuration;
    //观看日期
    private String viewDate;
    //观看时间
    private String viewTime;
    private Long userId;

    public Long getVideoId() {
        return videoId;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public void setViewDate(String viewDate) {
        this.viewDate = viewDate;
    }

    public Long getViewDuration() {
        return viewDuration;
    }

    public void setViewDuration(Long viewDuration) {
        this.viewDuration = viewDuration;
    }

    public void setViewTime(String viewTime) {
        this.viewTime = viewTime;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return String.format("[VideoBillRecord]videoId=%s,viewDuration=%s,viewDate=%s,viewTime=%s"
                ,videoId,viewDuration,viewDate,viewTime);
    }
}
