package com.bravelor.ypai.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's video player: the standard jiecao controls, an overlay over the picture, and set-up
 * and start calls that carry the video id the coin timer needs (see JCVideoPlayerBase).
 */
public class JCVideoPlayerCustom extends JCVideoPlayerBase {

    /**
     * A dimming layer over the picture, below the controls. The player shows it when a video has
     * played to its end and hides it when playback starts again. Screens that reuse a player for
     * another video hide it themselves before setting up or starting.
     */
    public View overlayView;

    /**
     * When true, startPlayback starts the set-up video at once. When false, the video waits for a
     * tap on the start button.
     */
    public boolean autoPlay;

    public JCVideoPlayerCustom(Context context) {
        super(context);
    }

    public JCVideoPlayerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        overlayView = new View(context);
        overlayView.setBackgroundColor(0x99000000);
        overlayView.setVisibility(View.GONE);
        // Placed right above the cover picture, so the start button and the bars stay on top.
        ViewGroup parent = (ViewGroup) thumbImageView.getParent();
        parent.addView(overlayView, parent.indexOfChild(thumbImageView) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets up the video, with the id of the video for the coin timer ("-1" when there is none).
     * Returns false when the player already holds this url, in which case it keeps its state and
     * its cover, so the caller need not load the cover again.
     */
    public boolean setUpVideo(String url, int screen, String title, String videoId) {
        if (!TextUtils.isEmpty(this.url) && TextUtils.equals(this.url, url)) {
            return false;
        }
        setUp(url, screen, title, videoId);
        return true;
    }

    /**
     * Starts the set-up video when autoPlay is on, unless it is already loading or playing.
     */
    public void startPlayback() {
        if (!autoPlay || TextUtils.isEmpty(url)) {
            return;
        }
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR
                || currentState == CURRENT_STATE_AUTO_COMPLETE) {
            startVideo();
        }
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        // Guards a state change during the library's own construction, before init made the overlay.
        if (overlayView == null) {
            return;
        }
        if (state == CURRENT_STATE_AUTO_COMPLETE) {
            overlayView.setVisibility(View.VISIBLE);
        } else if (state == CURRENT_STATE_PREPARING || state == CURRENT_STATE_PLAYING) {
            overlayView.setVisibility(View.GONE);
        }
    }
}
