package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.VersionInfo;

public class RespVersion extends Resp {
    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    public void setData(VersionInfo data) {
        this.data = data;
    }
}
