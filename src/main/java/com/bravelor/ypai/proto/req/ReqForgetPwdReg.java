package com.bravelor.ypai.proto.req;

public class ReqForgetPwdReg {
    private String mobileNum;
    private String password;
    private Integer type;
    private String vcode;

    public String getMobileNum() {
        return mobileNum;
    }

    public String getPassword() {
        return password;
    }

    public Integer getType() {
        return type;
    }

    public String getVcode() {
        return vcode;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
