// Stand-in replacement of the app's API server: the endpoints and the state they keep in memory.
package com.bravelor.ypai.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers one decrypted request with the {code, message, data} envelope. Code 1 is success and
 * 999 a missing or expired login. All state lives in this object while the server runs.
 */
public class Api {
    /** Coins per second of viewing, sent to the app at login. */
    static final double COINS_PER_SECOND = 0.167;
    static final double DAILY_CAP = 1000;
    /** Viewing time of one video that earns coins per day, as the app's timer allows. */
    static final long VIDEO_LOOK_CAP = 60 * 1000;
    static final int NEW_PERSON_TASK_ID = 31;
    static final double GIFT_COINS = 500;
    static final double INVITE_COINS = 300;
    static final double FRIEND_DAY_COINS = 100;
    static final int[] WITHDRAW_YUAN = {2, 5, 10, 20, 50, 100};
    static final String[] ONCE_NAMES = {"发视频", "分享", "实名认证", "点赞", "邀请好友", "绑定微信"};
    static final String[] ONCE_DESCRIBES = {"分享一个视频给好友", "分享邀请海报", "填写真实姓名", "给喜欢的视频点赞",
            "邀请一位好友并被绑定为邀请人", "绑定微信账号"};
    static final double[] ONCE_COINS = {100, 100, 200, 50, 500, 200};
    static final long CODE_TTL = 10 * 60 * 1000;
    static final int PAGE_SIZE = 10;
    /** The endpoints that need a logged-in user. */
    static final Set<String> USER_ENDPOINTS = new HashSet<>(Arrays.asList(
            "video/action", "video/mylike", "share/share", "user/follow", "coin/upload", "coin/lookTime",
            "coin/over", "user/taskOver", "user/registTask", "task/onceTask", "task/dayTask", "user/userAccount",
            "withdrawal/withdraw", "user/waterBill", "share/shareInfo", "user/authRealName", "user/master",
            "user/bindMaster", "user/bindWx", "updateUserShareCount"));

    private static class SentCode {
        String code;
        long expiry;
    }

    private final VideoCatalog catalog;
    private final SmsGateway sms = new SmsGateway();
    private final WeChatSignIn weChat = new WeChatSignIn();
    private final Map<Long, StubUser> users = new LinkedHashMap<>();
    private final Map<String, StubUser> tokens = new HashMap<>();
    /** Key: mobile + "/" + type. */
    private final Map<String, SentCode> codes = new HashMap<>();
    /** Key: pos + "/" + type. */
    private final Map<String, Integer> adStats = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private String version = "1.1.4";
    private int must;
    private long versionTime = System.currentTimeMillis();

    public Api(VideoCatalog catalog) {
        this.catalog = catalog;
    }

    public String lastSmsCode(String mobile) {
        return sms.lastCode(mobile);
    }

    public synchronized void setVersion(String version) {
        this.version = version;
        this.versionTime = System.currentTimeMillis();
    }

    public synchronized void setMust(int must) {
        this.must = must;
    }

    public synchronized int adStat(String pos, int type) {
        Integer count = adStats.get(pos + "/" + type);
        return count == null ? 0 : count;
    }

    /**
     * @param name   the path after the version prefix, without the token
     * @param token  the last path segment, "0" for a guest, null for the login endpoints
     * @param pathId the id in updateUserShareCount/{id}/{token}
     * @param json   the decrypted request, or null when data was empty
     * @return the envelope, or null for an unknown path
     */
    public synchronized JSONObject handle(String name, String token, String pathId, String json) {
        JSONObject req;
        JSONArray uploads = null;
        try {
            if ("coin/upload".equals(name)) {
                uploads = json == null ? new JSONArray() : JSON.parseArray(json);
                req = new JSONObject();
            } else {
                req = json == null ? new JSONObject() : JSON.parseObject(json);
            }
        } catch (Exception e) {
            return fail(-1, "参数错误");
        }
        StubUser user = token == null ? null : tokens.get(token);
        switch (name) {
            case "login/sendCode":
                return sendCode(req);
            case "login/reg":
                return reg(req);
            case "login/login":
                return login(req);
            case "login/forgetPwd":
                return forgetPwd(req);
            case "version":
                return version();
            case "video/videoChannel":
                return ok(new JSONArray(new ArrayList<Object>(catalog.channels)));
            case "video/videos":
                return videos(user, req);
            case "video/recommendVideo":
                return recommendVideos(user, req);
            case "video/hotVideos":
                return hotVideos(user, req);
            case "adv/fenvezo":
                return adStat(req);
            case "video/action":
                if (req.getIntValue("type") == 1) {
                    return play(req);
                }
                break;
            default:
                break;
        }
        if (!USER_ENDPOINTS.contains(name)) {
            return null;
        }
        if (user == null) {
            return fail(999, "0".equals(token) ? "请先登录" : "登录已过期，请重新登录");
        }
        switch (name) {
            case "video/action":
                return like(user, req);
            case "video/mylike":
                return myLikes(user, req);
            case "share/share":
                return share(user, req);
            case "user/follow":
                return follow(user, req);
            case "coin/upload":
                return upload(user, uploads);
            case "coin/lookTime":
                return lookTime(user);
            case "coin/over":
                return ok(round(user.income(today())));
            case "user/taskOver":
                return giftState(user, req);
            case "user/registTask":
                return receiveGift(user);
            case "task/onceTask":
                return onceTasks(user);
            case "task/dayTask":
                return dayTasks(user);
            case "user/userAccount":
                return ok(userInfo(user, token));
            case "withdrawal/withdraw":
                return withdraw(user, req);
            case "user/waterBill":
                return waterBill(user, req);
            case "share/shareInfo":
                return friends(user, req);
            case "user/authRealName":
                return realName(user, req);
            case "user/master":
                return verifyMaster(user, req);
            case "user/bindMaster":
                return bindMaster(user, req);
            case "user/bindWx":
                return bindWeChat(user, token, req);
            case "updateUserShareCount":
                user.activityShares++;
                settleOnceTasks(user);
                return ok(user.activityShares);
            default:
                return null;
        }
    }

    /** The page that the app opens in a WebView at activityIndex/{token}. */
    public synchronized String activityPage(String token) {
        StubUser user = tokens.get(token);
        String who = user == null ? "游客" : user.nickname;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head><body>"
                + "<h1>邀请好友赚金币</h1><p>" + who + "，邀请好友绑定你的ID（"
                + (user == null ? "登录后可见" : String.valueOf(user.id)) + "），每位好友奖励"
                + (int) INVITE_COINS + "金币。</p></body></html>";
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject sendCode(JSONObject req) {
        String mobile = req.getString("mobileNum");
        int type = req.getIntValue("type");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(-1, "手机号格式不正确");
        }
        if (type == 1 && findByMobile(mobile) != null) {
            return fail(-1, "该手机号已注册");
        }
        if (type == 3 && findByMobile(mobile) == null) {
            return fail(-1, "该手机号未注册");
        }
        if (type != 1 && type != 3) {
            return fail(-1, "验证码类型错误");
        }
        SentCode sent = new SentCode();
        sent.code = String.format("%06d", random.nextInt(1000000));
        sent.expiry = System.currentTimeMillis() + CODE_TTL;
        codes.put(mobile + "/" + type, sent);
        sms.sendCode(mobile, sent.code);
        return ok(null, "验证码已发送");
    }

    /** Checks and uses up the code; returns an error message or null. */
    private String useCode(String mobile, int type, String code) {
        SentCode sent = codes.get(mobile + "/" + type);
        if (sent == null || sent.expiry < System.currentTimeMillis()) {
            return "请先获取验证码";
        }
        if (!sent.code.equals(code)) {
            return "验证码错误";
        }
        codes.remove(mobile + "/" + type);
        return null;
    }

    private JSONObject reg(JSONObject req) {
        String mobile = req.getString("mobileNum");
        String password = req.getString("password");
        String channel = req.getString("channelId");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(-1, "手机号格式不正确");
        }
        if (password == null || password.isEmpty() || password.length() > 32) {
            return fail(-1, "密码不能为空");
        }
        if (channel == null || !channel.matches("\\d{1,9}")) {
            return fail(-1, "渠道号错误");
        }
        if (findByMobile(mobile) != null) {
            return fail(-1, "该手机号已注册");
        }
        String error = useCode(mobile, 1, req.getString("vcode"));
        if (error != null) {
            return fail(-1, error);
        }
        StubUser user = new StubUser(nextUserId++, mobile, password, channel);
        users.put(user.id, user);
        return ok(userInfo(user, newToken(user)), "注册成功");
    }

    private JSONObject login(JSONObject req) {
        StubUser user = findByMobile(req.getString("mobileNum"));
        if (user == null) {
            return fail(-1, "该手机号未注册");
        }
        if (!user.password.equals(req.getString("password"))) {
            return fail(-1, "密码错误");
        }
        JSONObject info = new JSONObject();
        info.put("coin", round(user.income(today())));
        info.put("config", COINS_PER_SECOND);
        info.put("user", userInfo(user, newToken(user)));
        return ok(info, "登录成功");
    }

    private JSONObject forgetPwd(JSONObject req) {
        String mobile = req.getString("mobileNum");
        String password = req.getString("password");
        StubUser user = findByMobile(mobile);
        if (user == null) {
            return fail(-1, "该手机号未注册");
        }
        if (password == null || password.isEmpty() || password.length() > 32) {
            return fail(-1, "密码不能为空");
        }
        String error = useCode(mobile, 3, req.getString("vcode"));
        if (error != null) {
            return fail(-1, error);
        }
        user.password = password;
        Iterator<StubUser> it = tokens.values().iterator();
        while (it.hasNext()) {
            if (it.next() == user) {
                it.remove();
            }
        }
        return ok(null, "密码已重置，请重新登录");
    }

    private StubUser findByMobile(String mobile) {
        for (StubUser user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private String newToken(StubUser user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        tokens.put(sb.toString(), user);
        return sb.toString();
    }

    private JSONObject userInfo(StubUser user, String token) {
        JSONObject account = new JSONObject();
        account.put("balance", round(user.balance));
        account.put("lachine", round(user.inviteReward));
        account.put("total", round(user.total));
        account.put("userId", user.id);
        JSONObject realName = new JSONObject();
        realName.put("userId", user.id);
        realName.put("realName", user.realName);
        realName.put("openId", user.wxOpenId);
        realName.put("unionId", user.wxUnionId);
        realName.put("wxNickName", user.wxNickName);
        realName.put("headImgUrl", user.wxHeadImg);
        JSONObject info = new JSONObject();
        info.put("accessToken", token);
        info.put("id", user.id);
        info.put("mobileNum", user.mobile);
        info.put("nickname", user.nickname);
        info.put("headImg", user.headImg);
        info.put("masterId", user.masterId);
        info.put("userAccount", account);
        info.put("userRealName", realName);
        return info;
    }

    private JSONObject version() {
        JSONObject info = new JSONObject();
        info.put("ver", version);
        info.put("must", must);
        info.put("system", 1);
        info.put("content", "版本 " + version + "：修复已知问题，提升播放体验。");
        info.put("path", "http://static.app.example/apk/ypai-" + version + ".apk");
        info.put("uploadTime", new Date(versionTime));
        return ok(info);
    }

    // ------------------------------------------------------------------ videos

    private JSONObject videos(StubUser user, JSONObject req) {
        List<VideoCatalog.Video> page = catalog.page(req.getInteger("type"), req.getInteger("showType"),
                null, false, req.getLong("end"));
        if (page.isEmpty()) {
            return ok(null, "没有更多视频了");
        }
        return ok(videoList(user, page));
    }

    private JSONObject recommendVideos(StubUser user, JSONObject req) {
        Long authorId = req.getLong("authorId");
        List<VideoCatalog.Video> page = catalog.page(null, null, authorId, authorId == null, req.getLong("end"));
        if (page.isEmpty()) {
            return ok(null, "没有更多视频了");
        }
        return ok(videoList(user, page));
    }

    private JSONObject hotVideos(StubUser user, JSONObject req) {
        Integer channel = req.getIntValue("hot") == 1 ? null : req.getInteger("type");
        return ok(videoList(user, catalog.hot(req.getLongValue("videoId"), channel, req.getInteger("showType"))));
    }

    private JSONObject myLikes(StubUser user, JSONObject req) {
        if (user.likes.isEmpty()) {
            return ok(null, "还没有喜欢的视频");
        }
        int index = Math.max(1, req.getIntValue("index"));
        List<VideoCatalog.Video> page = new ArrayList<>();
        for (int i = (index - 1) * VideoCatalog.PAGE_SIZE; i < user.likes.size() && page.size() < VideoCatalog.PAGE_SIZE; i++) {
            page.add(catalog.find(user.likes.get(i)));
        }
        return ok(videoList(user, page));
    }

    private JSONObject videoList(StubUser user, List<VideoCatalog.Video> videos) {
        JSONArray list = new JSONArray();
        for (VideoCatalog.Video video : videos) {
            VideoCatalog.Author author = catalog.authors.get(video.authorId);
            JSONObject userInfo = new JSONObject();
            userInfo.put("id", video.authorId);
            userInfo.put("nickname", author == null ? "ypai" : author.nickname);
            userInfo.put("headImg", author == null ? "" : author.headImg);
            JSONObject item = new JSONObject();
            item.put("id", video.id);
            item.put("title", video.title);
            item.put("describe", video.describe);
            item.put("cover_url", video.coverUrl);
            item.put("video_url", video.videoUrl);
            item.put("show_type", video.showType);
            item.put("play_time", video.playTime);
            item.put("platform_time", video.platformTime);
            item.put("play_cnt", video.playCnt);
            item.put("like_cnt", video.likeCnt);
            item.put("source", video.source);
            item.put("video_channel_id", video.channelId);
            item.put("user_id", video.authorId);
            item.put("userInfo", userInfo);
            item.put("follow", user != null && user.follows.contains(video.authorId) ? 1 : 0);
            item.put("flag", user != null && user.likes.contains(video.id) ? 1 : 0);
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("videoList", list);
        return data;
    }

    private JSONObject play(JSONObject req) {
        VideoCatalog.Video video = catalog.find(req.getLongValue("videoId"));
        if (video == null) {
            return fail(-1, "视频不存在");
        }
        video.playCnt++;
        return ok(video.playCnt);
    }

    private JSONObject like(StubUser user, JSONObject req) {
        VideoCatalog.Video video = catalog.find(req.getLongValue("videoId"));
        if (req.getIntValue("type") != 2) {
            return fail(-1, "操作类型错误");
        }
        if (video == null) {
            return fail(-1, "视频不存在");
        }
        if (user.likes.contains(video.id)) {
            return fail(-1, "已经赞过了");
        }
        user.likes.add(0, video.id);
        video.likeCnt++;
        settleOnceTasks(user);
        return ok(video.likeCnt, "点赞成功");
    }

    private JSONObject share(StubUser user, JSONObject req) {
        int type = req.getIntValue("type");
        if (type == 1) {
            if (catalog.find(req.getLongValue("videoId")) == null) {
                return fail(-1, "视频不存在");
            }
            user.videoShares++;
        } else if (type == 2) {
            user.inviteShares++;
        } else {
            return fail(-1, "分享类型错误");
        }
        settleOnceTasks(user);
        return ok(null, "分享成功");
    }

    private JSONObject follow(StubUser user, JSONObject req) {
        long followId = req.getLongValue("followUserId");
        if (followId == user.id) {
            return fail(-1, "不能关注自己");
        }
        if (!catalog.authors.containsKey(followId) && !users.containsKey(followId)) {
            return fail(-1, "用户不存在");
        }
        user.follows.add(followId);
        return ok(null, "关注成功");
    }

    private JSONObject adStat(JSONObject req) {
        String key = req.getString("pos") + "/" + req.getIntValue("type");
        Integer count = adStats.get(key);
        adStats.put(key, count == null ? 1 : count + 1);
        return ok(adStats.get(key));
    }

    // ------------------------------------------------------------------ coins

    /**
     * Credits each upload: no more than the viewing time earns, no more than 60 s of one video a
     * day, and no more than 1000 coins a day in all.
     */
    private JSONObject upload(StubUser user, JSONArray items) {
        String today = today();
        double credited = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            int type = item.getIntValue("type");
            long lookTime = item.getLongValue("lookTime");
            double coin = item.getDoubleValue("coin");
            if (lookTime <= 0 || coin < 0 || (type != 1 && type != 2)) {
                continue;
            }
            double earned = COINS_PER_SECOND * lookTime / 1000.0;
            if (coin > earned + 1e-6) {
                coin = earned;
            }
            String key = "task";
            String billName = "观看任务视频";
            if (type == 2) {
                long videoId = item.getLongValue("id");
                VideoCatalog.Video video = catalog.find(videoId);
                if (video == null) {
                    continue;
                }
                Map<Long, Long> looks = user.lookTimes(today);
                long before = looks.containsKey(videoId) ? looks.get(videoId) : 0;
                looks.put(videoId, before + lookTime);
                long paid = Math.max(0, Math.min(lookTime, VIDEO_LOOK_CAP - before));
                coin = coin * paid / lookTime;
                key = "video:" + videoId;
                billName = "观看视频《" + video.title + "》";
            }
            double income = user.income(today);
            coin = Math.min(coin, Math.max(0, DAILY_CAP - income));
            if (coin <= 0) {
                continue;
            }
            user.incomeByDay.put(today, income + coin);
            user.credit(today, key, billName, coin);
            credited += coin;
            if (income + coin >= DAILY_CAP) {
                rewardMaster(user, today);
            }
        }
        return ok(round(credited), "上传成功");
    }

    /** In the first 7 days after binding, each day a friend earns the daily cap pays the inviter. */
    private void rewardMaster(StubUser friend, String today) {
        if (friend.masterId == null || friend.masterTime == null) {
            return;
        }
        long day = LocalDate.parse(today).toEpochDay() - toDate(friend.masterTime).toEpochDay();
        StubUser master = users.get(friend.masterId);
        if (master == null || day < 0 || day > 6) {
            return;
        }
        master.inviteReward += FRIEND_DAY_COINS;
        master.credit(today, null, "好友" + friend.nickname + "完成每日任务", FRIEND_DAY_COINS);
    }

    private JSONObject lookTime(StubUser user) {
        JSONObject map = new JSONObject();
        for (Map.Entry<Long, Long> entry : user.lookTimes(today()).entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        JSONObject data = new JSONObject();
        data.put("dateYmd", today());
        data.put("videoMap", map);
        return ok(data);
    }

    private JSONObject giftState(StubUser user, JSONObject req) {
        if (req.getIntValue("taskId") != NEW_PERSON_TASK_ID) {
            return fail(-1, "任务不存在");
        }
        return ok(user.giftReceived ? 1 : 0);
    }

    private JSONObject receiveGift(StubUser user) {
        if (user.giftReceived) {
            return ok(1, "新人礼包已领取过");
        }
        user.giftReceived = true;
        user.credit(today(), null, "新人礼包", GIFT_COINS);
        return ok(1, "领取成功，获得" + (int) GIFT_COINS + "金币");
    }

    private boolean[] onceDone(StubUser user) {
        boolean hasFriend = false;
        for (StubUser other : users.values()) {
            if (other.masterId != null && other.masterId == user.id) {
                hasFriend = true;
                break;
            }
        }
        return new boolean[]{user.videoShares > 0, user.inviteShares > 0 || user.activityShares > 0,
                user.realName != null, !user.likes.isEmpty(), hasFriend, user.wechatBound()};
    }

    /** Pays each once task the first time it is done. */
    private void settleOnceTasks(StubUser user) {
        boolean[] done = onceDone(user);
        for (int i = 0; i < done.length; i++) {
            if (done[i] && !user.onceRewarded[i]) {
                user.onceRewarded[i] = true;
                user.credit(today(), null, "任务奖励：" + ONCE_NAMES[i], ONCE_COINS[i]);
            }
        }
    }

    private JSONObject onceTasks(StubUser user) {
        settleOnceTasks(user);
        boolean[] done = onceDone(user);
        JSONArray list = new JSONArray();
        for (int i = 0; i < done.length; i++) {
            list.add(task(ONCE_NAMES[i], ONCE_DESCRIBES[i], ONCE_COINS[i], done[i]));
        }
        return ok(list);
    }

    private JSONObject dayTasks(StubUser user) {
        String today = today();
        double income = user.income(today);
        JSONArray list = new JSONArray();
        list.add(task("每日任务", "今日看视频赚满" + (int) DAILY_CAP + "金币", DAILY_CAP, income >= DAILY_CAP));
        list.add(task("每日观看", "今日观看10个不同的视频", round(income), user.lookTimes(today).size() >= 10));
        return ok(list);
    }

    private JSONObject task(String name, String describe, double coin, boolean done) {
        JSONObject task = new JSONObject();
        task.put("name", name);
        task.put("describe", describe);
        task.put("coin", coin);
        task.put("status", done ? 1 : 0);
        return task;
    }

    /** amountId 1..6 is 2/5/10/20/50/100 yuan, and each yuan costs 1000 coins. */
    private JSONObject withdraw(StubUser user, JSONObject req) {
        int amountId = req.getIntValue("amountId");
        if (amountId < 1 || amountId > WITHDRAW_YUAN.length) {
            return fail(-1, "提现金额错误");
        }
        if (!user.wechatBound()) {
            return fail(-12, "请先绑定微信");
        }
        if (user.realName == null) {
            return fail(-11, "请先完成实名认证");
        }
        int yuan = WITHDRAW_YUAN[amountId - 1];
        double cost = yuan * 1000.0;
        if (user.balance < cost) {
            return fail(-1, "余额不足");
        }
        user.credit(today(), null, "提现" + yuan + "元", -cost);
        return ok(round(user.balance), "提现申请已提交，" + yuan + "元将转入微信零钱");
    }

    private JSONObject waterBill(StubUser user, JSONObject req) {
        String date = req.getString("date");
        if (date == null || date.isEmpty()) {
            date = today();
        }
        int index = Math.max(1, req.getIntValue("index"));
        List<StubUser.Bill> bills = new ArrayList<>();
        double money = 0;
        for (StubUser.Bill bill : user.bills) {
            if (bill.date.equals(date)) {
                bills.add(bill);
                money += bill.money;
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * PAGE_SIZE; i < bills.size() && list.size() < PAGE_SIZE; i++) {
            JSONObject item = new JSONObject();
            item.put("name", bills.get(i).name);
            item.put("money", round(bills.get(i).money));
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("date", date);
        data.put("money", round(money));
        data.put("list", list);
        return ok(data);
    }

    // ------------------------------------------------------------------ invites and profile

    private JSONObject friends(StubUser user, JSONObject req) {
        List<StubUser> friends = new ArrayList<>();
        for (StubUser other : users.values()) {
            if (other.masterId != null && other.masterId == user.id) {
                friends.add(0, other);
            }
        }
        int pageNum = Math.max(1, req.getIntValue("pageNum"));
        JSONArray list = new JSONArray();
        for (int i = (pageNum - 1) * PAGE_SIZE; i < friends.size() && list.size() < PAGE_SIZE; i++) {
            StubUser friend = friends.get(i);
            JSONArray days = new JSONArray();
            LocalDate first = toDate(friend.masterTime);
            for (int d = 0; d < 7; d++) {
                JSONObject day = new JSONObject();
                day.put("status", friend.income(first.plusDays(d).toString()) >= DAILY_CAP ? 1 : 0);
                day.put("amount", FRIEND_DAY_COINS / 1000.0);
                days.add(day);
            }
            JSONObject item = new JSONObject();
            item.put("createTime", friend.createTime);
            item.put("masterTime", friend.masterTime);
            item.put("wechatName", friend.wxNickName != null ? friend.wxNickName : friend.nickname);
            item.put("headImg", friend.wxHeadImg != null ? friend.wxHeadImg : friend.headImg);
            item.put("totalIncome", (int) friend.total);
            item.put("taskOverInfos", days);
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("friendsNum", friends.size());
        data.put("lachine", (long) user.inviteReward);
        data.put("taskIncomeBeanList", list);
        return ok(data);
    }

    private JSONObject realName(StubUser user, JSONObject req) {
        String name = req.getString("name");
        name = name == null ? "" : name.trim();
        if (name.length() < 2 || name.length() > 20) {
            return fail(-1, "请输入真实姓名");
        }
        user.realName = name;
        settleOnceTasks(user);
        return ok(null, "实名认证成功");
    }

    /** Why masterId cannot become this user's inviter, or null if it can. */
    private String masterError(StubUser user, Long masterId) {
        StubUser master = masterId == null ? null : users.get(masterId);
        if (master == null) {
            return "邀请人ID不存在";
        }
        if (master == user) {
            return "不能填写自己的ID";
        }
        if (user.masterId != null) {
            return "已绑定邀请人";
        }
        if (master.masterId != null && master.masterId == user.id) {
            return "不能互相邀请";
        }
        return null;
    }

    private JSONObject verifyMaster(StubUser user, JSONObject req) {
        String error = masterError(user, req.getLong("masterId"));
        if (error != null) {
            return fail(-1, error);
        }
        return ok(users.get(req.getLong("masterId")).nickname);
    }

    private JSONObject bindMaster(StubUser user, JSONObject req) {
        String error = masterError(user, req.getLong("masterId"));
        if (error != null) {
            return fail(-1, error);
        }
        StubUser master = users.get(req.getLong("masterId"));
        user.masterId = master.id;
        user.masterTime = System.currentTimeMillis();
        master.inviteReward += INVITE_COINS;
        master.credit(today(), null, "邀请好友" + user.nickname, INVITE_COINS);
        settleOnceTasks(master);
        return ok(null, "绑定成功");
    }

    private JSONObject bindWeChat(StubUser user, String token, JSONObject req) {
        if (user.wechatBound()) {
            return fail(-1, "已绑定微信");
        }
        WeChatSignIn.Profile profile = weChat.exchange(req.getString("weChatCode"));
        if (profile == null) {
            return fail(-1, "微信授权失败，请重试");
        }
        for (StubUser other : users.values()) {
            if (profile.openId.equals(other.wxOpenId)) {
                return fail(-1, "该微信已绑定其他账号");
            }
        }
        user.wxOpenId = profile.openId;
        user.wxUnionId = profile.unionId;
        user.wxNickName = profile.nickname;
        user.wxHeadImg = profile.headImgUrl;
        user.nickname = profile.nickname;
        user.headImg = profile.headImgUrl;
        settleOnceTasks(user);
        return ok(userInfo(user, token), "绑定成功");
    }

    // ------------------------------------------------------------------ helpers

    static String today() {
        return LocalDate.now().toString();
    }

    static LocalDate toDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    static JSONObject ok(Object data) {
        return ok(data, "成功");
    }

    static JSONObject ok(Object data, String message) {
        JSONObject resp = new JSONObject(true);
        resp.put("code", 1);
        resp.put("message", message);
        resp.put("data", data);
        return resp;
    }

    static JSONObject fail(int code, String message) {
        JSONObject resp = new JSONObject(true);
        resp.put("code", code);
        resp.put("message", message);
        return resp;
    }
}
