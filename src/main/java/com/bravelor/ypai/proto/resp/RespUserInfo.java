package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.UserInfo;

public class RespUserInfo extends Resp {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
