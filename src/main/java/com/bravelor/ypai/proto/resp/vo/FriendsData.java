/*
 * Payload of RespFriends: a friend count, a Long named lachine, and a list of FriendsIncomeInfo
 * entries.
 */
package com.bravelor.ypai.proto.resp.vo;

import java.util.List;

public class FriendsData {
    private Integer friendsNum;

    /**
     * lachine is a Long here but a Double in UserAccount, so one cannot be assigned to the other
     * without a conversion.
     */
    private Long lachine;

    private List<FriendsIncomeInfo> taskIncomeBeanList;

    public Integer getFriendsNum() {
        return friendsNum;
    }

    public Long getLachine() {
        return lachine;
    }

    public List<FriendsIncomeInfo> getTaskIncomeBeanList() {
        return taskIncomeBeanList;
    }

    public void setFriendsNum(Integer friendsNum) {
        this.friendsNum = friendsNum;
    }

    public void setLachine(Long lachine) {
        this.lachine = lachine;
    }

    public void setTaskIncomeBeanList(List<FriendsIncomeInfo> taskIncomeBeanList) {
        this.taskIncomeBeanList = taskIncomeBeanList;
    }
}
