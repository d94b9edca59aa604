/*
 * Standalone request bean holding a WeChat code string, a WeChat id and a user id. It has no
 * ReqUid base, so the user id lives directly on this object and must be set here.
 */
package com.bravelor.ypai.proto.req;

public class ReqWeChat {

    private String weChatCode;

    private Long userId;

    private String weChatId;

    public Long getUserId() {
        return userId;
    }

    public String getWeChatCode() {
        return weChatCode;
    }

    public String getWeChatId() {
        return weChatId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setWeChatCode(String weChatCode) {
        this.weChatCode = weChatCode;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }
}
