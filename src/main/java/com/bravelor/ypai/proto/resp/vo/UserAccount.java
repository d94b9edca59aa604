/*
 * Account bean nested in UserInfo that holds balance, lachine and total as Doubles, plus the
 * owner's user id. Double amounts carry binary rounding, so 0.1 + 0.2 gives 0.30000000000000004,
 * and shown sums may need rounding.
 */
package com.bravelor.ypai.proto.resp.vo;

/**
 * 用户账号信息model
 */
public class UserAccount {
    /** 用户可提现余额 */
    private Double balance;
    /** 用户准备提现的余额 */
    private Double lachine;

    /**
     * total is stored as its own value and is not computed from balance and lachine in this class.
     */
    private Double total;

    private Long userId;

    public Double getBalance() {
        return balance;
    }

    public Double getLachine() {
        return lachine;
    }

    public Double getTotal() {
        return total;
    }

    public Long getUserId() {
        return userId;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setLachine(Double lachine) {
        this.lachine = lachine;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
