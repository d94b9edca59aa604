package com.bravelor.ypai.proto.req;

public class ReqReg {
    private String channelId;
    private String mobileNum;
    private String password;
    private String vcode;

    public String getChannelId() {
        return channelId;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getPassword() {
        return password;
    }

    public String getVcode() {
        return vcode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
