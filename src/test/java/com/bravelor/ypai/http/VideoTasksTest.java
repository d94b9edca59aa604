package com.bravelor.ypai.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.bean.ADPosEnum;
import com.bravelor.ypai.http.task.LikeTask;
import com.bravelor.ypai.http.task.MyCollectionTask;
import com.bravelor.ypai.http.task.VideosTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespVideos;
import com.bravelor.ypai.proto.resp.vo.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTasksTest extends TaskTestBase {

    /** One page of channel 1 (MainActivity's VideoFragment.newInstance(1)), older than end. */
    private List<VideoInfo> channelPage(Long end) throws Exception {
        RespVideos resp = JSON.parseObject(call(r -> new VideosTask(context, false, r::accept), "1",
                end == null ? null : String.valueOf(end), String.valueOf(ADPosEnum.AD_POS_FIRST_LIST.getPos()), null),
                RespVideos.class);
        assertEquals(resp.getMessage(), 1, resp.getCode());
        return resp.getData().getVideoList();
    }

    @Test
    public void secondPageContinuesTheFirst() throws Exception {
        List<VideoInfo> first = channelPage(null);
        long end = first.get(first.size() - 1).getPlatform_time();
        List<VideoInfo> second = channelPage(end);
        assertFalse(second.isEmpty());
        for (VideoInfo video : second) {
            assertTrue(video.getPlatform_time() < end);
            assertEquals(1, video.getVideo_channel_id().intValue());
            for (VideoInfo seen : first) {
                assertFalse(seen.getId().equals(video.getId()));
            }
        }
    }

    @Test
    public void likedVideoShowsInMyLikes() throws Exception {
        Long videoId = channelPage(null).get(2).getId();
        newUser();
        Resp like = JSON.parseObject(call(r -> new LikeTask(context, false, r::accept), String.valueOf(videoId), "2"), Resp.class);
        assertEquals(like.getMessage(), 1, like.getCode());

        RespVideos likes = JSON.parseObject(call(r -> new MyCollectionTask(context, false, r::accept), "1"), RespVideos.class);
        assertEquals(likes.getMessage(), 1, likes.getCode());
        VideoInfo liked = likes.getData().getVideoList().get(0);
        assertEquals(videoId, liked.getId());
        assertEquals(1, liked.getFlag().intValue());
    }
}
