/*
 * Carries a date string and a Long-to-Long map through plain getters and setters.
 */
package com.bravelor.ypai.proto.resp.vo;

import java.util.Map;

public class TodayCoinRecords {
    private String dateYmd;

    /**
     * Null until set; the setter keeps the caller's map itself, not a copy.
     */
    private Map<Long, Long> videoMap;

    public String getDateYmd() {
        return dateYmd;
    }

    public Map<Long, Long> getVideoMap() {
        return videoMap;
    }

    public void setDateYmd(String dateYmd) {
        this.dateYmd = dateYmd;
    }

    public void setVideoMap(Map<Long, Long> videoMap) {
        this.videoMap = videoMap;
    }
}
