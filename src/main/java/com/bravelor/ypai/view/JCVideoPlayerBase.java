package com.bravelor.ypai.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.util.LogUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The jiecao standard player that tells MainActivity about its play state. MainActivity's coin
 * timer runs only while the reported state is CURRENT_STATE_PLAYING (2), so every state change of
 * the player that holds the media goes to MainActivity.messageHandler as what 0 with "videoId"
 * (long), "playState" (int) and "duration" (long, ms).
 */
public class JCVideoPlayerBase extends JCVideoPlayerStandard {

    /**
     * Last reported video and state, shared by all players. The full-screen copy the library makes
     * and the player it returns to repeat the state they take over, and MainActivity reports a
     * play to the server on every state 2 it receives, so a repeat is not sent again.
     */
    private static long reportedVideoId = -1;
    private static int reportedState = -1;

    /**
     * The library builds its full-screen and tiny copies through this constructor, by reflection.
     */
    public JCVideoPlayerBase(Context context) {
        super(context);
    }

    public JCVideoPlayerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        // Only the player that holds the media reports. A list row being set up also passes
        // through here with state 0, and must not stop the coins of the video that plays.
        if (isCurrentJcvd()) {
            reportPlayState();
        }
    }

    /**
     * The video id travels as the second setUp object (the first one is the title), so the
     * full-screen copy, which the library sets up with the same objects, reports the same video.
     * No id, or a negative one such as the "-1" of the collection list, means no video to credit.
     */
    private long getVideoId() {
        if (objects == null || objects.length < 2 || objects[1] == null) {
            return -1;
        }
        try {
            return Long.parseLong(objects[1].toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void reportPlayState() {
        long videoId = getVideoId();
        if (videoId < 0 || MainActivity.messageHandler == null) {
            return;
        }
        if (videoId == reportedVideoId && currentState == reportedState) {
            return;
        }
        reportedVideoId = videoId;
        reportedState = currentState;

        Message message = Message.obtain();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putLong("videoId", videoId);
        bundle.putInt("playState", currentState);
        // Known once the media is prepared, which is before the first state 2. MainActivity uses
        // it only with state 2.
        bundle.putLong("duration", getDuration());
        message.setData(bundle);
        LogUtil.debug("JCVideoPlayerBase", "videoId=" + videoId + ",playState=" + currentState);
        MainActivity.messageHandler.sendMessage(message);
    }
}
