package com.bravelor.ypai.proto.resp.vo;

public class Bill {
    private Double money;
    private String name;

    public Double getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }
}
