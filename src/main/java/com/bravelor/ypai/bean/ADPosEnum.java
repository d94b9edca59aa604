/*
 * Ad placements, each pairing an integer position code with a short Chinese description of where
 * the ad appears. The setters change the shared enum constant itself, so a change is seen
 * everywhere.
 */
package com.bravelor.ypai.bean;

public enum ADPosEnum {

    AD_POS_FIRST_LIST(1,"首页视频列表"),
    AD_POS_SECOND_LIST(2,"横屏二级页推荐列表"),
    AD_POS_SECOND_FULL_SCREEN(3,"竖屏二级页全屏广告");

    ADPosEnum(Integer pos,String desc){
        this.pos = pos;
        this.desc = desc;
    }

    private String desc;
    private Integer pos;

    public String getDesc() {
        return desc;
    }

    public Integer getPos() {
        return pos;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPos(Integer pos) {
        this.pos = pos;
    }
}
