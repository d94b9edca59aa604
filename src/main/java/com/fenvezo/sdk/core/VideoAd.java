/*
 * Plays a locally cached video ad inside an AdView, as a native ad (type 1) or a splash ad (type
 * 2). loadVideo checks the cache and either asks a service to download the file and reports
 * failure, or calls setupPlayer. setupPlayer builds the overlay layout, wires the sound toggle and
 * completion listeners, creates the MediaPlayer and attaches the AdView invisibly to the
 * activity's decor view so the surface can be created. On the first surface creation the AdView is
 * detached again and onAdReady fires once. Playback prepares the cached file, then a posted start
 * shows the ad and runs a countdown thread that posts text updates to the AdView handler.
 * Completion starts playback again, so the video loops until pause, close or destroy.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

import java.io.IOException;

public class VideoAd {
    /**
     * Centred speaker icon that pulses when playback starts; it is removed when the animation
     * ends, or hidden when sound is first switched on.
     */
    ImageView pulseIcon;
    SurfaceView videoSurface;
    MediaPlayer mediaPlayer;
    /**
     * Top-left sound indicator; showMuteIcon and showSoundIcon remove the old instance and add a
     * new one on each toggle.
     */
    GifImageView soundStateIcon;
    public RelativeLayout rootLayout;
    Context context;
    AdView adView;
    private ImageView firstFrameView;
    /**
     * Seconds left in the countdown. It is -1 until the player is prepared, then set from the
     * duration and decremented by CountdownThread on its own thread while the main thread reads
     * it.
     */
    int remainingSeconds = -1;
    TextView countdownText;
    private Thread countdownThread;
    private Thread cacheThread;
    private Animation pulseAnimation;
    boolean isPrepared = false;
    /**
     * Decides both whether the close button is added and whether its click tears down the views
     * and the player.
     */
    private boolean closable = true;
    /**
     * Current audio state; playVideo applies it as volume 1 or 0, so a restarted loop keeps the
     * user's choice.
     */
    boolean soundOn = false;
    /**
     * Makes onAdReady fire only once, even if surfaceCreated runs again when the surface is
     * recreated.
     */
    boolean adReadyNotified = false;
    /**
     * Written as the cache breakpoint by destroy when a cache thread exists.
     */
    long playPosition;
    public boolean playing = false;
    /**
     * 1 selects native assets and 2 selects splash assets; any other value makes the constructor
     * report onAdFailed.
     */
    private int adType = 0;

    /**
     * Remote address whose MD5 keys the local cache file; loadVideo and startPlayback both derive
     * the file path from it.
     */
    String videoUrl;


    /**
     * Stores the arguments and picks the video address by type. For a type other than 1 or 2 it
     * reports failure through the AdView listener and returns with videoUrl still null.
     */
    public VideoAd(Context context, AdView adView, boolean closable, int adType) {
        this.context = context;
        this.adView = adView;
        this.closable = closable;
        this.adType = adType;
        if (adType == 1) {
            videoUrl = "http://media.example/cdn/video/1025_7e5fc12281.mp4";
        } else if (adType == 2) {
            videoUrl = "http://media.example/cdn/video/1454_56cf1a335f.mp4";
        } else {
            adView.getListener().onAdFailed("video ad type is error between native 1 or splash 2!!!!");
            return;
        }
    }

    /**
     * Builds rootLayout in stacking order: surface, close button, countdown text, sound icon,
     * pulse icon, then a full-size first-frame image on top. That image hides the surface until
     * half a second after playback starts. The finished layout is added to the AdView, filling it.
     */
    private void buildLayout(Context context) {
        rootLayout = new RelativeLayout(context);
        videoSurface = new SurfaceView(context);
        RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(videoSurface, svParams);
        ImageView closeButton = new ImageView(context);
        Bitmap bitmap = AdUtil.loadResourceBitmap("ad_close.png");
        closeButton.setImageBitmap(bitmap);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the layout sits directly in the AdView, the AdView is first removed from
                // its own parent. The layout is then detached and emptied, and the player is
                // stopped and released, leaving mediaPlayer null.
                if (closable) {
                    try {
                        ViewGroup p = (ViewGroup) rootLayout.getParent();
                        if(p instanceof AdView) {
                            ViewGroup pp = (ViewGroup) p.getParent();
                            pp.removeView(p);
                        }
                        p.removeView(rootLayout);
                        rootLayout.removeAllViews();
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            AdLog.debug("video close has done,mplayer release!!!!!");
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Sizes are dp scaled by screen density; on a density-2.0 screen the close button is 60 by
        // 60 pixels.
        int closeButtonSize = (int) (RequestBuilder.getCurrentDisplayMetrics(context).density * 30);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (closable) {
            rootLayout.addView(closeButton, closeButtonParams);
        }
        countdownText = new TextView(context);
        countdownText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(countdownText, countdownParams);
        // The countdown is visible only for splash ads; native ads keep it in the layout but
        // invisible.
        if (!isSplashType()) {
            countdownText.setVisibility(View.INVISIBLE);
        }
        showMuteIcon(context);
        pulseIcon = new ImageView(context);
        Bitmap bitmapPulseIcon = AdUtil.loadResourceBitmap("video_sound.png");
        pulseIcon.setImageBitmap(bitmapPulseIcon);
        int pulseIconSize = (int) (RequestBuilder.getCurrentDisplayMetrics(context).density * 50);
        RelativeLayout.LayoutParams pulseIconParams = new RelativeLayout.LayoutParams(pulseIconSize, pulseIconSize);
        pulseIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootLayout.addView(pulseIcon, pulseIconParams);
        // Scales the icon from 1x to 1.5x about its centre over 1200 ms. A repeat count of 2 gives
        // three runs, about 3.6 s in all, after which onAnimationEnd removes the icon.
        pulseAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setRepeatCount(2);
        pulseAnimation.setDuration(1200);
        pulseAnimation.setFillAfter(false);
        pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.removeView(pulseIcon);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        RelativeLayout.LayoutParams firstFrameP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        firstFrameView = new ImageView(context);
        String firstFrameName = null;
        Bitmap bitmapFirst = null;
        // Only types 1 and 2 get a first-frame bitmap; for any other type the cover image stays
        // empty.
        if (adType == 1) {
            firstFrameName = "native_first_frame.jpg";
            bitmapFirst = AdUtil.loadResourceBitmap(firstFrameName);
        } else if (adType == 2) {
            firstFrameName = "splash_first_frame.jpg";
            bitmapFirst = AdUtil.loadResourceBitmap(firstFrameName);
        }
        firstFrameView.setImageBitmap(bitmapFirst);
        firstFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(firstFrameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.bringToFront();
        adView.addView(rootLayout, firstFrameP);
    }

    /**
     * Resets the shared player, points it at the local file path, attaches the surface, applies
     * the current volume and prepares synchronously. A failure while preparing throws IOException
     * up to startPlayback, which reports it.
     */
    private void playVideo(String videoUrl) throws IOException {
        AdLog.debug("play video ad!!!!");
        // The guard keeps a second playVideo from resetting a running player. playing is cleared
        // again by completion, pause() and a start that failed.
        if (playing) {
            return;
        }
        playing = true;
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(videoUrl);
        mediaPlayer.setDisplay(videoSurface.getHolder());
        if (soundOn) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        } else {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
        mediaPlayer.prepare();
        // The prepared callback hands the real start to the AdView handler, so starting, listener
        // calls and view changes all happen on the main thread.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (adView != null) {
                    adView.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.start();
                            adView.getListener().onAdShow();
                            if (pulseAnimation != null) {
                                pulseIcon.startAnimation(pulseAnimation);
                            }
                            // A 15 500 ms video gives 15 here, because the integer division drops
                            // the remainder.
                            remainingSeconds = mediaPlayer.getDuration() / 1000;
                            AdLog.debug("video ad width= " + mediaPlayer.getVideoWidth() + "  height= " + mediaPlayer.getVideoHeight());
                            // The cover is hidden 500 ms after start rather than at once, so the
                            // surface is only revealed once frames are being drawn.
                            if (firstFrameView != null && firstFrameView.getVisibility() == View.VISIBLE) {
                                adView.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        firstFrameView.setVisibility(View.GONE);
                                    }
                                }, 500);
                                AdLog.debug("set first frame image gone!!!");
                            }
                            countdownThread = new CountdownThread();
                            countdownThread.start();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts countdownUpdater to the main thread once a second and decrements remainingSeconds
     * until it drops below 0; starting from 15 it posts 16 times, for 15 down to 0. An interrupt
     * during sleep throws InterruptedException and ends the loop, which is how pause, completion
     * and startPlayback stop it.
     */
    private class CountdownThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (remainingSeconds >= 0) {
                    adView.mHandler.post(countdownUpdater);
                    sleep(1000);
                    remainingSeconds--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the sound indicator with the mute GIF at top left, 30 by 12 dp with a 5 dp margin.
     * buildLayout also calls it when there is no old icon to remove.
     */
    final void showMuteIcon(Context context) {
        if (rootLayout != null && soundStateIcon != null) {
            rootLayout.removeView(soundStateIcon);
        }
        soundStateIcon = new GifImageView(context, "no_sound.gif");
        int width = (int) (RequestBuilder.getCurrentDisplayMetrics(context).density * 30);
        int height = (int) (RequestBuilder.getCurrentDisplayMetrics(context).density * 12);
        RelativeLayout.LayoutParams soundStateParams = new RelativeLayout.LayoutParams(width, height);
        soundStateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        soundStateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        soundStateParams.topMargin = AdUtil.dpToPx(context, 5);
        soundStateParams.leftMargin = AdUtil.dpToPx(context, 5);
        rootLayout.addView(soundStateIcon, soundStateParams);
    }

    /**
     * Uses the same size and placement as showMuteIcon but with the sound-on GIF, so toggling
     * swaps the image in place.
     */
    final void showSoundIcon(Context context) {
        if (rootLayout != null && soundStateIcon != null) {
            rootLayout.removeView(soundStateIcon);
        }
        VideoAd.class.getResourceAsStream("/assets/has_sound.gif");
        soundStateIcon = new GifImageView(context, "has_sound.gif");
        int width = (int) (RequestBuilder.getCurrentDisplayMetrics(context).density * 30);
        int height = (int) (RequestBuilder.getCurrentDisplayMetrics(context).density * 12);
        RelativeLayout.LayoutParams soundStateParams = new RelativeLayout.LayoutParams(width, height);
        soundStateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        soundStateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        soundStateParams.topMargin = AdUtil.dpToPx(context, 5);
        soundStateParams.leftMargin = AdUtil.dpToPx(context, 5);
        rootLayout.addView(soundStateIcon, soundStateParams);
    }


    /**
     * Runs on the main thread through the AdView handler and shows whatever value remainingSeconds
     * holds when it runs, for example "12 sec".
     */
    Runnable countdownUpdater = new Runnable() {
        @Override
        public void run() {
            if (countdownText != null) {
                countdownText.setText(remainingSeconds + " sec");
            }
        }
    };

    /**
     * Casts context to Activity, so the ad needs an Activity context. It adds the AdView, centred
     * and wrap-content, to the decor view but invisible, which gives the surface a window so it
     * can be created. It then starts playback.
     */
    private void showSmallWindow() {
        ViewGroup vg = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        adView.setFocusable(true);
        adView.setFocusableInTouchMode(true);
        vg.addView(adView, lp);
        adView.setVisibility(View.INVISIBLE);
        startPlayback();
        AdLog.debug("create small video ad  success!!!!");
    }

    /**
     * Pauses playback and takes the AdView out of whatever parent holds it, then makes it visible
     * again for the host to place. Errors are logged, and visibility is restored either way.
     */
    final void removeSmallWindow() {
        try {
            pause();
            if (adView.getParent() != null) {
                ViewGroup vg = (ViewGroup) (adView.getParent());
                vg.removeView(adView);
            }
            AdLog.debug("small video ad remove success!!!!");
        } catch (Exception e) {
            AdLog.error(e);
        }
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Base callback that only logs; setupPlayer subclasses it to react to surface creation.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AdLog.debug("surface view surfaceCreated!!!");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AdLog.debug("surface view surfaceChanged!!!");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    private boolean isSplashType() {
        return (adType == 2);
    }

    /**
     * Looks up the cached file by the URL's MD5. If the file is incomplete, it starts the download
     * service with the URL and reports onAdFailed, so the ad only becomes playable on a later call
     * once the cache is complete.
     */
    public void loadVideo() {
        String md5 = AdCache.md5(videoUrl);
        boolean localVideoExist = AdCache.isComplete(context, md5);
        if (!localVideoExist) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.fenvezo.sdk.FenveZoService");
            intent.putExtra("CMD", "CMD_NEW");
            intent.putExtra("video_url", videoUrl);
            intent.putExtra("old_url", videoUrl);
            intent.putExtra("pkgName", "");
            context.startService(intent);
            AdLog.debug("download video file ");
            adView.getListener().onAdFailed("Ad resources are not ready,it will be downloaded in the WiFi state");
        } else {
            setupPlayer();
        }
    }

    /**
     * buildLayout must run first, because the listeners below use videoSurface. The player is
     * created before showSmallWindow, whose startPlayback uses it.
     */
    public void setupPlayer() {
        buildLayout(context);
        videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles sound unless the indicator is GONE. Turning sound on also stops
                // and hides the pulse icon; turning it off does not bring the icon back.
                if (soundStateIcon.getVisibility() == View.GONE) {
                    return;
                }
                if ((mediaPlayer != null) && (soundStateIcon != null)) {
                    if (!soundOn) {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        soundOn = true;
                        showSoundIcon(context);
                        if (pulseIcon != null && pulseIcon.getVisibility() == View.VISIBLE) {
                            pulseIcon.clearAnimation();
                            pulseIcon.setVisibility(View.GONE);
                        }
                    } else {
                        mediaPlayer.setVolume(0.0f, 0.0f);
                        showMuteIcon(context);
                        soundOn = false;
                    }
                }
            }
        });
        mediaPlayer = new MediaPlayer();
        videoSurface.getHolder().setKeepScreenOn(true);
        // On the first creation only, and on the main thread, this takes the AdView back out of
        // the decor view through removeSmallWindow, which pauses playback. It then tells the host
        // through onAdReady that the view can be placed.
        videoSurface.getHolder().addCallback(new SurfaceCallback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                super.surfaceCreated(holder);
                if (adView != null) {
                    adView.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!adReadyNotified) {
                                removeSmallWindow();
                                adView.getListener().onAdReady();
                                adReadyNotified = true;
                            }
                        }
                    });
                }
            }
        });
        // Clears playing so the guard in playVideo lets the restart through, and stops the
        // countdown. It reports onAdDismissed for splash ads only, covers the surface with the
        // first frame, and plays again from the start, so the video loops.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AdLog.debug("video ad OnCompletionListener!!!");
                playing = false;
                try {
                    if (countdownThread != null) {
                        countdownThread.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdLog.debug("play at OnCompletionListener on Video!!!");
                if (isSplashType()) {
                    adView.getListener().onAdDismissed();
                }
                firstFrameView.setVisibility(View.VISIBLE);
                VideoAd.this.startPlayback();
            }
        });
        showSmallWindow();
    }

    /**
     * Stops any running countdown before playVideo creates a new one, then plays the cached file
     * derived from videoUrl.
     */
    public void startPlayback() {
        try {
            if (countdownThread != null) {
                countdownThread.interrupt();
            }
            String localPath = AdCache.getFilePath(context, AdCache.md5(videoUrl));
            playVideo(localPath);
        } catch (Exception e) {
            // a playback error is reported; a later start tries again
            playing = false;
            adView.getListener().onAdFailed("play video ad error: " + e.getMessage());
        }
    }

    /**
     * mediaPlayer is null once the close button has released it.
     */
    public void pause() {
        // Pauses only if the player is running, but always clears playing, stops the countdown and
        // shows the first-frame cover. The next startPlayback resets the player, so playback
        // restarts from the beginning rather than resuming.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playing = false;
        try {
            if (countdownThread != null) {
                countdownThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstFrameView.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        try {
            // The player is stopped if it is playing, and released whatever its state.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                AdLog.debug("destroy ad,mplayer release!!!!!");
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // When a cache thread exists, it is interrupted and playPosition is stored as the
            // cache breakpoint under the URL's MD5.
            if (cacheThread != null) {
                cacheThread.interrupt();
                cacheThread = null;
                AdCache.setBreakpoint(context, AdCache.md5(videoUrl), playPosition);
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }
}
