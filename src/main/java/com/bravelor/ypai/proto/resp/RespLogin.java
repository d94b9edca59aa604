package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.LoginInfo;

public class RespLogin extends Resp {
    private LoginInfo data;

    public LoginInfo getData() {
        return data;
    }

    public void setData(LoginInfo data) {
        this.data = data;
    }
}
