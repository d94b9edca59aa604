package com.bravelor.ypai.proto.resp.vo;

public class VideoInfo {
    private String cover_url;
    private String describe;
    private Integer flag;
    private Integer follow;
    private Long id;
    private Long like_cnt;
    private Long platform_time;
    private Long play_cnt;
    private Long play_time;
    private Integer show_type;
    private String source;
    private String title;
    private Long user_id;
    private UserInfo userInfo;
    private Integer video_channel_id;
    private String video_url;

    public String getCover_url() {
        return cover_url;
    }

    public String getDescribe() {
        return describe;
    }

    public Integer getFlag() {
        return flag;
    }

    public Integer getFollow() {
        return follow;
    }

    public Long getId() {
        return id;
    }

    public Long getLike_cnt() {
        return like_cnt;
    }

    public Long getPlatform_time() {
        return platform_time;
    }

    public Long getPlay_cnt() {
        return play_cnt;
    }

    public Long getPlay_time() {
        return play_time;
    }

    public Integer getShow_type() {
        return show_type;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public Long getUser_id() {
        return user_id;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Integer getVideo_channel_id() {
        return video_channel_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public void setFollow(Integer follow) {
        this.follow = follow;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLike_cnt(Long like_cnt) {
        this.like_cnt = like_cnt;
    }

    public void setPlatform_time(Long platform_time) {
        this.platform_time = platform_time;
    }

    public void setPlay_cnt(Long play_cnt) {
        this.play_cnt = play_cnt;
    }

    public void setPlay_time(Long play_time) {
        this.play_time = play_time;
    }

    public void setShow_type(Integer show_type) {
        this.show_type = show_type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVideo_channel_id(Integer video_channel_id) {
        this.video_channel_id = video_channel_id;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
