/*
 * Builds and shows ShareSDK OnekeyShare dialogs for a plain image, a detailed post, a video or a
 * web link. The first two methods use the caller's listener. shareVideo and shareWebLink install
 * their own listener, which reports a successful share to the main activity's static handler
 * together with the shared id. Images given by URL are either passed to the SDK as a link or
 * downloaded here, scaled to 50 by 50 pixels and compressed through BitmapUtils.
 */
package com.bravelor.ypai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bravelor.ypai.ui.activity.MainActivity;

import java.util.HashMap;

public class ShareUtils {

    public static void shareToPlatform(Context context, PlatformActionListener callback, String platform, Bitmap bitmap) {
        OnekeyShare oks = new OnekeyShare();
        // With no platform name, the dialog is shown without a preset platform.
        if (null != platform) {
            oks.setPlatform(platform);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setImageData(bitmap);
        if (null != callback) {
            oks.setCallback(callback);
        }
        oks.show(context);
    }

    public static void shareWithDetails(Context context, PlatformActionListener callback, String platform, String title, String titleUrl, String text, String imagePath, Bitmap bitmap) {
        OnekeyShare oks = new OnekeyShare();
        if (null != platform) {
            oks.setPlatform(platform);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(text);
        // The title link is reused as the shared URL, and the text is reused as the comment.
        oks.setUrl(titleUrl);
        // comment是我对这条分享的评论
        oks.setComment(text);

        // A non-empty image path is handed over as a URL for the SDK to fetch. Otherwise the
        // bitmap is sent as image data.
        if (null != imagePath && !"".equals(imagePath)) {
            oks.setImageUrl(imagePath);
        } else {
            oks.setImageData(bitmap);
        }


        if (null != callback) {
            oks.setCallback(callback);
        }

        // 启动分享GUI
        oks.show(context);
    }


    public static void shareVideo(final Context context, final String videoId, String title, String url, String content,String imagePath) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(content);
        // The image is downloaded on the calling thread, so this call blocks until the download
        // finishes or fails, before the dialog opens.
        Bitmap bitmap = BitmapUtils.downloadBitmap(imagePath);
        // The image is scaled to 50 by 50 first. compressBitmap then shrinks it further only if
        // its JPEG form exceeds 10 KB.
        oks.setImageData(BitmapUtils.compressBitmap(BitmapUtils.scaleBitmap(bitmap, 50, 50)));
        oks.setUrl(url);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a completed share reports back, as code 5 with the video id under
                // "videoId". Errors and cancels do nothing.
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("videoId",videoId);
                msg.setData(bundle);
                MainActivity.messageHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    public static void shareWebLink(Context context, final String id, String title, String url, String content, String imagePath, Bitmap bitmap) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(content);

        // Unlike shareWithDetails, a given image path is downloaded and shrunk here rather than
        // passed to the SDK as a URL.
        if (null != imagePath && !"".equals(imagePath)) {
            Bitmap bm = BitmapUtils.downloadBitmap(imagePath);
            oks.setImageData(BitmapUtils.compressBitmap(BitmapUtils.scaleBitmap(bm, 50, 50)));
        } else {
            oks.setImageData(bitmap);
        }

        oks.setUrl(url);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.log("shareSDK resp OK");
                Message msg = new Message();
                // Code 6 with the id under "id" separates web-link completions from video
                // completions, which use code 5.
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.setData(bundle);
                MainActivity.messageHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // 启动分享GUI
        oks.show(context);
    }
}
