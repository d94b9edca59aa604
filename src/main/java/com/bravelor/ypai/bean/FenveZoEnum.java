/*
 * Ad slots, each pairing a placement with the position id string used for it and a Chinese
 * description. The fields are mutable, so a setter call changes the value seen by every user of
 * that constant.
 */
package com.bravelor.ypai.bean;

public enum FenveZoEnum {

    FENVEZO_SPLASH("YOUR_FENVEZO_SPLASH_POS_ID","开屏广告"),
    FENVEZO_NATIVE_VERTICAL_DETAIL("YOUR_FENVEZO_VERTICAL_DETAIL_POS_ID","竖屏二级页全屏广告"),
    FENVEZO_NATIVE_HORIZONTAL_DETAIL("YOUR_FENVEZO_HORIZONTAL_DETAIL_POS_ID","横屏二级页推荐列表"),
    FENVEZO_BANNER_ME("YOUR_FENVEZO_BANNER_ME_POS_ID","个人中心banner广告"),
    FENVEZO_NATIVE_VIDEOS("YOUR_FENVEZO_VIDEOS_POS_ID","视频列表"),
    FENVEZO_NATIVE_RECOMMOND_VIDEOS("YOUR_FENVEZO_RECOMMEND_VIDEOS_POS_ID","视频推荐列表");

    FenveZoEnum(String pos, String desc){
        this.pos = pos;
        this.desc = desc;
    }

    private String desc;
    private String pos;

    public String getDesc() {
        return desc;
    }

    public String getPos() {
        return pos;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
