package com.bravelor.ypai.proto.req;

public class ReqFriends extends ReqUid {
    private Integer pageNum;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }
}
