package com.bravelor.ypai.proto.req;

public class ReqLogin {
    private String mobileNum;
    private String password;

    public String getMobileNum() {
        return mobileNum;
    }

    public String getPassword() {
        return password;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
