/*
 * Holds one video-viewing record as a plain mutable bean with a video id, a type, a viewing
 * duration, viewing date and time strings and an end time. viewDate and viewTime have setters but
 * no getters, so only toString reads them.
 */
package com.bravelor.ypai.bill;

/**
 * 视频观看记录
 */

public class VideoBillRecord {

    //视频id
    private Long videoId;
    //类型
    private Integer type;

    //观看时长
    private Long viewDuration;
    //观看日期
    private String viewDate;
    //观看时间
    private String viewTime;
    private Long endTime;

    public Long getVideoId() {
        return videoId;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public Integer getType() {
        return type;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * Prints videoId, viewDuration, viewDate and viewTime but leaves out type and endTime; a null
     * field prints as "null" through %s.
     */
    @Override
    public String toString() {
        return String.format("[VideoBillRecord]videoId=%s,viewDuration=%s,viewDate=%s,viewTime=%s"
                ,videoId,viewDuration,viewDate,viewTime);
    }
}
