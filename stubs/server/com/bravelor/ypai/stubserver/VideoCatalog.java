// Stand-in replacement of the app's API server: channels, authors and videos from videos.json.
package com.bravelor.ypai.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video data. Play and like counts change while the server runs.
 */
public class VideoCatalog {
    public static final int PAGE_SIZE = 8;

    static class Author {
        long id;
        String nickname;
        String headImg;
    }

    static class Video {
        long id;
        int channelId;
        String title;
        String describe;
        String coverUrl;
        String videoUrl;
        int showType;
        long playTime;
        long platformTime;
        long authorId;
        long playCnt;
        long likeCnt;
        String source;
        boolean recommend;
    }

    final List<JSONObject> channels = new ArrayList<>();
    final Map<Long, Author> authors = new LinkedHashMap<>();
    /** Newest first. */
    final List<Video> videos = new ArrayList<>();

    public VideoCatalog(File file) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray channelArray = root.getJSONArray("channels");
        for (int i = 0; i < channelArray.size(); i++) {
            JSONObject c = channelArray.getJSONObject(i);
            JSONObject channel = new JSONObject();
            channel.put("id", c.getIntValue("id"));
            channel.put("name", c.getString("name"));
            channels.add(channel);
        }
        JSONArray authorArray = root.getJSONArray("authors");
        for (int i = 0; i < authorArray.size(); i++) {
            JSONObject a = authorArray.getJSONObject(i);
            Author author = new Author();
            author.id = a.getLongValue("id");
            author.nickname = a.getString("nickname");
            author.headImg = a.getString("headImg");
            authors.put(author.id, author);
        }
        JSONArray videoArray = root.getJSONArray("videos");
        for (int i = 0; i < videoArray.size(); i++) {
            JSONObject v = videoArray.getJSONObject(i);
            Video video = new Video();
            video.id = v.getLongValue("id");
            video.channelId = v.getIntValue("channel");
            video.title = v.getString("title");
            video.describe = v.getString("describe");
            video.coverUrl = v.getString("cover_url");
            video.videoUrl = v.getString("video_url");
            video.showType = v.getIntValue("show_type");
            video.playTime = v.getLongValue("play_time");
            video.platformTime = v.getLongValue("platform_time");
            video.authorId = v.getLongValue("author");
            video.playCnt = v.getLongValue("play_cnt");
            video.likeCnt = v.getLongValue("like_cnt");
            video.source = v.getString("source");
            video.recommend = v.getBooleanValue("recommend");
            videos.add(video);
        }
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                return Long.compare(b.platformTime, a.platformTime);
            }
        });
    }

    Video find(long id) {
        for (Video video : videos) {
            if (video.id == id) {
                return video;
            }
        }
        return null;
    }

    /**
     * One page, newest first, of the videos older than end (all when end is null) that pass the
     * filters; a null filter matches everything.
     */
    List<Video> page(Integer channelId, Integer showType, Long authorId, boolean recommendedOnly, Long end) {
        List<Video> page = new ArrayList<>();
        for (Video video : videos) {
            if (page.size() >= PAGE_SIZE) {
                break;
            }
            if (end != null && video.platformTime >= end) {
                continue;
            }
            if (channelId != null && video.channelId != channelId) {
                continue;
            }
            if (showType != null && video.showType != showType) {
                continue;
            }
            if (authorId != null && video.authorId != authorId) {
                continue;
            }
            if (recommendedOnly && !video.recommend) {
                continue;
            }
            page.add(video);
        }
        return page;
    }

    /**
     * The most played videos other than the given one, from its channel (or all channels), with
     * the given show type when some exist.
     */
    List<Video> hot(long videoId, Integer channelId, Integer showType) {
        List<Video> list = new ArrayList<>();
        for (Video video : videos) {
            if (video.id == videoId || (channelId != null && video.channelId != channelId)) {
                continue;
            }
            if (showType != null && video.showType != showType) {
                continue;
            }
            list.add(video);
        }
        if (list.isEmpty() && showType != null) {
            return hot(videoId, channelId, null);
        }
        Collections.sort(list, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                return Long.compare(b.playCnt, a.playCnt);
            }
        });
        return list.size() > PAGE_SIZE ? new ArrayList<>(list.subList(0, PAGE_SIZE)) : list;
    }
}
