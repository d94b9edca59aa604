package com.bravelor.ypai.proto.resp.vo;

public class FriendTaskDay {
    private Double amount;
    private int status;

    public Double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
