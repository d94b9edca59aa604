package com.bravelor.ypai.proto.req;

public class ReqUserWaterBill extends ReqUid {
    private String date;
    private Integer index;

    public String getDate() {
        return date;
    }

    public Integer getIndex() {
        return index;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
