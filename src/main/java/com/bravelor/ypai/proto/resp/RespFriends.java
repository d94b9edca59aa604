/*
 * Response wrapper extending Resp with one FriendsData payload: a friend count, a lachine value
 * and an income list.
 */
package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.FriendsData;

public class RespFriends extends Resp{
    private FriendsData data;

    public FriendsData getData() {
        return data;
    }

    public void setData(FriendsData data) {
        this.data = data;
    }
}
