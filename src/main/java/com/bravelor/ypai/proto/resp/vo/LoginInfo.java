/*
 * Login payload that pairs a UserInfo with two Double values, coin and config. Every field is
 * boxed, so a missing value reads as null rather than zero.
 */
package com.bravelor.ypai.proto.resp.vo;

public class LoginInfo {
    private Double coin;
    private Double config;

    private UserInfo user;

    public Double getCoin() {
        return coin;
    }

    public Double getConfig() {
        return config;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setCoin(Double coin) {
        this.coin = coin;
    }

    public void setConfig(Double config) {
        this.config = config;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
