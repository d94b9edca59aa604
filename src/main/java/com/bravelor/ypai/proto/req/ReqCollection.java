package com.bravelor.ypai.proto.req;

public class ReqCollection extends ReqUid {
    private Integer index;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
