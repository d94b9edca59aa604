/*
 * Per-entry income bean holding creation and master times as Long, a head image, a WeChat name, a
 * list of FriendTaskDay records and a total income.
 */
package com.bravelor.ypai.proto.resp.vo;

import java.util.List;

public class FriendsIncomeInfo {

    private Long createTime;

    private String headImg;

    private Long masterTime;

    /**
     * The list is stored and returned as the same reference, with no copy, so a change made
     * through either side is seen by both.
     */
    private List<FriendTaskDay> taskOverInfos;

    /**
     * totalIncome is a primitive int, unlike the boxed fields around it, so it reads 0 rather than
     * null when never set.
     */
    private int totalIncome;

    private String wechatName;

    public Long getCreateTime() {
        return createTime;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Long getMasterTime() {
        return masterTime;
    }

    public List<FriendTaskDay> getTaskOverInfos() {
        return taskOverInfos;
    }

    public int getTotalIncome() {
        return totalIncome;
    }

    public String getWechatName() {
        return wechatName;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setMasterTime(Long masterTime) {
        this.masterTime = masterTime;
    }

    public void setTaskOverInfos(List<FriendTaskDay> taskOverInfos) {
        this.taskOverInfos = taskOverInfos;
    }

    public void setTotalIncome(int totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }
}
