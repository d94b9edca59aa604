// Stand-in replacement of the app's API server: one account and what its user has done.
package com.bravelor.ypai.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An account. Coins are the app's unit: 1000 coins are one yuan.
 */
public class StubUser {

    static class Bill {
        long time;
        String date;
        String key;
        String name;
        double money;
    }

    final long id;
    final String mobile;
    final String channelId;
    final long createTime;
    String password;
    String nickname;
    String headImg;
    Long masterId;
    Long masterTime;

    double balance;
    /** All coins ever earned. */
    double total;
    /** Coins earned from invited friends. */
    double inviteReward;
    boolean giftReceived;

    String realName;
    String wxOpenId;
    String wxUnionId;
    String wxNickName;
    String wxHeadImg;

    int videoShares;
    int inviteShares;
    int activityShares;
    /** Newest first. */
    final List<Long> likes = new ArrayList<>();
    final Set<Long> follows = new HashSet<>();
    final Map<String, Double> incomeByDay = new HashMap<>();
    /** date, then video id, then milliseconds watched. */
    final Map<String, Map<Long, Long>> lookTimeByDay = new HashMap<>();
    final List<Bill> bills = new ArrayList<>();
    final boolean[] onceRewarded = new boolean[6];

    StubUser(long id, String mobile, String password, String channelId) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.channelId = channelId;
        this.createTime = System.currentTimeMillis();
        this.nickname = "用户" + mobile.substring(mobile.length() - 4);
        this.headImg = "http://media.example/avatar/default.png";
    }

    double income(String date) {
        Double income = incomeByDay.get(date);
        return income == null ? 0 : income;
    }

    Map<Long, Long> lookTimes(String date) {
        Map<Long, Long> map = lookTimeByDay.get(date);
        if (map == null) {
            map = new HashMap<>();
            lookTimeByDay.put(date, map);
        }
        return map;
    }

    /** Adds to the balance and records a bill; bills with the same key on a day are summed. */
    void credit(String date, String key, String name, double money) {
        balance += money;
        if (money > 0) {
            total += money;
        }
        if (key != null) {
            for (Bill bill : bills) {
                if (key.equals(bill.key) && date.equals(bill.date)) {
                    bill.money += money;
                    return;
                }
            }
        }
        Bill bill = new Bill();
        bill.time = System.currentTimeMillis();
        bill.date = date;
        bill.key = key;
        bill.name = name;
        bill.money = money;
        bills.add(0, bill);
    }

    boolean wechatBound() {
        return wxOpenId != null;
    }
}
