package com.bravelor.ypai.proto.resp.vo;

public class UserOnceTask {
    private Double coin;
    private String describe;
    private String name;
    private Integer status;

    public Double getCoin() {
        return coin;
    }

    public String getDescribe() {
        return describe;
    }

    public String getName() {
        return name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setCoin(Double coin) {
        this.coin = coin;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
