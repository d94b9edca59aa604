package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.Channel;

import java.util.List;

public class RespChannels extends Resp {
    private List<Channel> data;

    public List<Channel> getData() {
        return data;
    }

    public void setData(List<Channel> data) {
        this.data = data;
    }
}
