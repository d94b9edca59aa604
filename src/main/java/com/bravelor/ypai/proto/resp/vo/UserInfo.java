/*
 * User bean found inside LoginInfo. It holds the token, id, master id, mobile number, nickname and
 * head image, plus a nested UserAccount and RealNameInfo. BindMasterIdTask reads getId() from the
 * session's UserInfo to fill ReqPersonId.userId.
 */
package com.bravelor.ypai.proto.resp.vo;

/**
 * 用户信息model
 */
public class UserInfo {
    /** Token */
    private String accessToken;
    /** 用户头像地址 */
    private String headImg;
    /** 用户id */
    private Long id;
    /** 师傅id */
    private Long masterId;

    /**
     * Kept as a String, so leading zeros or a plus sign survive where a number type would drop
     * them.
     */
    private String mobileNum;

    private String nickname;

    /**
     * userAccount and userRealName are null unless set, so callers must check them before reading
     * a balance or a name.
     */
    private UserAccount userAccount;

    private RealNameInfo userRealName;

    public String getAccessToken() {
        return accessToken;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Long getId() {
        return id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getNickname() {
        return nickname;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public RealNameInfo getUserRealName() {
        return userRealName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserRealName(RealNameInfo userRealName) {
        this.userRealName = userRealName;
    }
}
