package com.bravelor.ypai.proto.req;

public class ReqUid {
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
