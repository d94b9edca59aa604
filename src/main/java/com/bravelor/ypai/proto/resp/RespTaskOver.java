package com.bravelor.ypai.proto.resp;

public class RespTaskOver extends Resp {
    private Double data;

    public Double getData() {
        return data;
    }

    public void setData(Double data) {
        this.data = data;
    }
}
