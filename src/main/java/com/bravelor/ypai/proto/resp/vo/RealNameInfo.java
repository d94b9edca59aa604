/*
 * Bean holding a head image URL, an open id, a union id, a real name, a WeChat nickname and a user
 * id; UserInfo keeps one of these as userRealName. Only userId is numeric, every other field is a
 * String, and nothing here checks or trims any of them.
 */
package com.bravelor.ypai.proto.resp.vo;

/**
 * 用户微信个人信息
 *
 */
public class RealNameInfo {
    private String headImgUrl;

    /**
     * openId and unionId are kept as separate strings, and nothing in this class links one to the
     * other or derives one from the other.
     */
    private String openId;

    private String realName;

    private String unionId;

    private Long userId;

    private String wxNickName;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRealName() {
        return realName;
    }

    public String getUnionId() {
        return unionId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }
}
