package com.bravelor.ypai.proto.resp;

public class RespNewPersonGiftinfo extends Resp {
    private Integer data;

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}
