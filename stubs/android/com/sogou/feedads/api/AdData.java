// Stand-in for Sogou feed ads' ad (not served): one plain 广告 ad of the asked template (three images for 102, else one).
package com.sogou.feedads.api;

import android.content.Context;
import android.util.Log;

public class AdData {

    private final int templateId;
    private final String[] images;

    AdData(int templateId) {
        this.templateId = templateId;
        int count = templateId == 102 ? 3 : 1;
        images = new String[count];
        for (int i = 0; i < count; i++) {
            images[i] = "http://media.example/ad/sogou-" + templateId + "-" + i + ".png";
        }
    }

    public int getTemplateid() {
        return templateId;
    }

    public String[] getImglist() {
        return images;
    }

    public String getClient() {
        return "广告";
    }

    public String getTitle() {
        return "广告";
    }

    /** The request listener has no click or impression call: the stand-in only logs them. */
    public void onAdClick(Context context) {
        Log.d("SogouFeedAds", "click template " + templateId);
    }

    public void onAdImpression(Context context) {
        Log.d("SogouFeedAds", "impression template " + templateId);
    }
}
