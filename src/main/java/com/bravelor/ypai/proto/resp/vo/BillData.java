/*
 * Bill payload made of a date string, a Double money value and a list of Bill entries. The list
 * reference is stored as given, so a null list stays null.
 */
package com.bravelor.ypai.proto.resp.vo;

import java.util.List;

public class BillData {
    private String date;
    private List<Bill> list;
    private Double money;

    public String getDate() {
        return date;
    }

    public List<Bill> getList() {
        return list;
    }

    public Double getMoney() {
        return money;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setList(List<Bill> list) {
        this.list = list;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
}
