package com.bravelor.ypai.proto.resp;

public class RespMasterId extends Resp {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
