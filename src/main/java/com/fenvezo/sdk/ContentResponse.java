/*
 * Holds one content item, either news or an ad, with its display fields and lists of tracking URLs
 * for impressions, clicks and the download, install and activation steps. When a NativeAds
 * delegate is set, impression and click reporting go through it, and the delegate's click result
 * supplies the URL and action type. Otherwise the item fires its own monitor URLs on background
 * threads. For these self-tracked ads, setAdImpression must run before a click: it stores the view
 * and records touch-down and touch-up points, which later replace placeholders in URLs as absolute
 * pixels and per-mille relative values. A click then opens a landing page, starts an APK download
 * or calls clickAndDownload, depending on the action type.
 */
package com.fenvezo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;
import com.fenvezo.sdk.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentResponse {

    private NativeAds getNativeAds() {
        return nativeAds;
    }

    public void setNativeAds(NativeAds nativeAds) {
        this.nativeAds = nativeAds;
    }

    private NativeAds nativeAds;
    /**
     * Marks the item as an ad. setAdClick returns without doing anything when this is false.
     */
    boolean adType = false;
    String title = "";
    String desc = "";
    String source = "";
    int recommend = -1;
    String detailUrl = "";
    JSONArray imgUrls = new JSONArray();
    Context context;
    long updateTime = 0L;
    int isTop = -1;
    String pkgName = "";
    JSONArray downloadStartMonitor = new JSONArray();
    JSONArray downloadCompleteMonitor = new JSONArray();
    JSONArray installStartMonitor = new JSONArray();
    JSONArray installCompleteMonitor = new JSONArray();
    JSONArray activationMonitor = new JSONArray();
    JSONArray openMonitor = new JSONArray();
    JSONArray newsClickMonitor = new JSONArray();
    JSONArray impressionMonitor = new JSONArray();
    JSONArray clickMonitor = new JSONArray();

    int commentCounts = 0;
    JSONArray titles = new JSONArray();

    String logoUrl = "";
    JSONArray logoUrls = new JSONArray();
    String appName = "";
    /**
     * The default 1 equals ContentAds.LANDING_PAGE_TYPE, so an item never given an action opens as
     * a landing page.
     */
    int actionType = 1;
    JSONArray descs = new JSONArray();

    /**
     * Set only by setAdImpression when there is no delegate. While it is null, buildRelativeCoords
     * fails and returns an empty string, which suppresses all coordinate substitution.
     */
    private View adView;


    public ContentResponse(Context context) {
        this.context = context;
    }

    /**
     *  上报点击
     *  @param view 点击绑定的对象
     */
    public void setAdClick(final View view, final boolean openPage) {
        // Any exception thrown in this method is logged and ends the click handling. Nothing
        // propagates to the caller.
        try {
            if (!isAdType()) {
                AdLog.error("is not ad type!!");
                return;
            }

            if(this.getNativeAds() != null){
                // The delegate returns a JSON string whose "url" and "action" overwrite this
                // item's values. If parsing fails, the earlier values stay. A missing "action"
                // makes optInt return 0, which matches neither page type, so nothing is opened.
                String jsonStr = this.getNativeAds().setAdClick(view);

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    this.setDetailUrl(jsonObject.optString("url"));
                    this.setActionType(jsonObject.optInt("action"));
                } catch (Exception e) {
                    AdLog.error(e);
                }

                // With a delegate present, getDetail_url returns detailUrl unchanged, with no
                // coordinate substitution.
                String url = this.getDetail_url();
                if (openPage && this.getAction_type() == ContentAds.LANDING_PAGE_TYPE) {

                    try {
                        // When the proxy activity is registered, the URL is shown there.
                        // Otherwise, or if starting it throws, AdUtil.openUrl handles it.
                        // FLAG_ACTIVITY_NEW_TASK is required because context need not be an
                        // Activity.
                        if (AdUtil.isActivityRegistered(this.context)) {
                            Intent it = new Intent();
                            it.setClassName(this.context, AdUtil.getProxyActivityName());
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            it.putExtra("url", url);
                            it.putExtra("extra", "");
                            this.context.startActivity(it);
                        }else {
                            AdUtil.openUrl(this.context, url, this.getAction_type(), new JSONObject());
                        }
                    } catch (Exception e) {
                        AdUtil.openUrl(this.context, url, this.getAction_type(), new JSONObject());
                    }
                }
                return;
            }else {
                // The self-tracked path runs only on the main thread. Called from any other
                // thread, it prints an error and reports nothing.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    System.err.println("需在UI线程中调用该方法！");
                    return;
                }

                // Both coordinate strings are built once here, so the monitor thread and the URL
                // below use the same snapshot of touch points.
                final String absoluteCoords = buildAbsoluteCoords();
                final String relativeCoords = buildRelativeCoords();
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each click URL is decoded first. Placeholders are replaced only when
                            // both coordinate strings are non-empty, and the URL is then sent with
                            // httpGetLog. A bad entry is logged and the loop moves on.
                            for (int i = 0; clickMonitor != null && clickMonitor.length() > 0 && i < clickMonitor.length(); i++) {
                                try {
                                    String url = clickMonitor.getString(i);
                                    url = AdUtil.decodeUrl(url);
                                    if(AdUtil.isNotEmpty(absoluteCoords) && AdUtil.isNotEmpty(relativeCoords)) {
                                        if (url.contains("__ABSOLUTE_COORD__")) {
                                            url = url.replace("__ABSOLUTE_COORD__", absoluteCoords);
                                        }
                                        if (url.contains("__RELATIVE_COORD__")) {
                                            url = url.replace("__RELATIVE_COORD__", relativeCoords);
                                        }
                                    }
                                    AdUtil.httpGetLog(context, url);
                                } catch (JSONException e) {
                                    AdLog.error(e);
                                }

                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // getDetail_url has already substituted coordinates before decoding, and the
                // second pass below catches placeholders that only appear after decoding. rawUrl
                // keeps the decoded URL from before that second pass, and it is the key used for
                // downloadingUrls and the md5 hashes.
                String url = this.getDetail_url();
                url = AdUtil.decodeUrl(url);
                String rawUrl = url;

                if(AdUtil.isNotEmpty(absoluteCoords) && AdUtil.isNotEmpty(relativeCoords)) {
                    if (url.contains("__ABSOLUTE_COORD__")) {
                        url = url.replace("__ABSOLUTE_COORD__", absoluteCoords);
                    }
                    if (url.contains("__RELATIVE_COORD__")) {
                        url = url.replace("__RELATIVE_COORD__", relativeCoords);
                    }
                }

                if (openPage && this.getAction_type() == ContentAds.LANDING_PAGE_TYPE) {
                    try {
                        if (AdUtil.isActivityRegistered(this.context)) {
                            Intent it = new Intent();
                            it.setClassName(this.context,  AdUtil.getProxyActivityName());
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            it.putExtra("url", url);
                            it.putExtra("extra", "");
                            this.context.startActivity(it);
                        }else {
                            AdUtil.openUrl(this.context, url, this.getAction_type(), new JSONObject());
                        }
                    } catch (Exception e) {
                        AdUtil.openUrl(this.context, url, this.getAction_type(), new JSONObject());
                    }
                }

                // The monitor lists are packed under keys that the AdUtil download helpers
                // receive. Note that "active" carries openMonitor and "active1" carries
                // activationMonitor.
                JSONArray downloadMonitor = this.getDownloadCompleteMonitor();
                JSONArray installMonitor = this.getInstallCompleteMonitor();
                JSONArray activeMonitor = this.getOpenMonitor();

                JSONArray downloadStartMonitor = this.getDownloadStartMonitor();
                JSONArray installStartMonitor = this.getInstallStartMonitor();
                JSONArray activeMonitor1 = this.getActivationMonitor();

                // JSONObject.put may throw JSONException, which the outer catch logs.
                JSONObject obj = new JSONObject()
                        .put("download", downloadMonitor)
                        .put("install", installMonitor)
                        .put("active", activeMonitor)
                        .put("download_s", downloadStartMonitor)
                        .put("install_s", installStartMonitor)
                        .put("active1", activeMonitor1);

                JSONObject pkgObj = new JSONObject().put("pkg", this.getPkgName());

                // A rawUrl already in downloadingUrls only shows a toast. Otherwise, with
                // checkInstalledFirst set, the md5 of the package name (or of rawUrl when the
                // package name is empty) and the md5 of rawUrl go to shouldDownloadApk. True shows
                // the dialog and false downloads directly. Either way, rawUrl is then recorded as
                // downloading.
                if (this.getAction_type() == ContentAds.APP_DOWNLOAD_TYPE) {

                    if (AdUtil.isNetworkConnected(this.context)) {
                        if (RequestBuilder.downloadingUrls.contains(rawUrl)) {
                            ToastHelper.showToast(this.context, "正在下载中", Toast.LENGTH_SHORT);
                        } else {
                            if (AdUtil.checkInstalledFirst) {
                                String packageName = AdUtil.isNotEmpty(pkgObj.optString("pkg")) ? pkgObj.optString("pkg") : rawUrl;
                                packageName = AdUtil.md5(packageName);
                                String urlTxt = AdUtil.md5(rawUrl);
                                if (AdUtil.shouldDownloadApk(context, packageName, urlTxt)) {
                                    AdUtil.showDownloadDialog(context, pkgObj, url, rawUrl, obj);
                                } else {
                                    AdUtil.startApkDownload(context, pkgObj, url, rawUrl, obj);
                                }
                            } else {
                                AdUtil.startApkDownload(context, pkgObj, url, rawUrl, obj);
                            }
                            RequestBuilder.downloadingUrls.add(rawUrl);
                        }
                    } else {
                        // With no network, a toast is shown and the method returns before the
                        // action-type-3 step.
                        ToastHelper.showToast(this.context, "当前网络不可用", Toast.LENGTH_LONG);
                        return;
                    }

                }

                // Action type 3 has no named constant. It always calls clickAndDownload, whatever
                // openPage is.
                if (this.getAction_type() == 3) {



                    AdUtil.clickAndDownload(context, pkgObj, url, rawUrl, obj,null);
                }
            }


        }catch (Exception e) {
            AdLog.error(e);
            return;
        }
    }

     /**
      * Scales touch points to a 0–1000 range of the view size and truncates them. For example,
      * downX 360 on a 720-pixel-wide view gives 360 × (1000 / 720) = 500. A zero width gives
      * Infinity, which the int cast turns into Integer.MAX_VALUE, or into 0 when the point is also
      * 0.
      */
     String buildRelativeCoords() {
        JSONObject relativeCoordObj = new JSONObject();
        try {
            double adviewWidth = adView.getWidth();
            double adviewHeight = adView.getHeight();

            AdLog.debug("Adview width= " + adviewWidth + " height= " + adviewHeight);
            relativeCoordObj.put("down_x", String.valueOf((int) (downX * (1000.0 / adviewWidth))));
            relativeCoordObj.put("down_y", String.valueOf((int) (downY * (1000.0 / adviewHeight))));
            relativeCoordObj.put("up_x", String.valueOf((int) (upX * (1000.0 / adviewWidth))));
            relativeCoordObj.put("up_y", String.valueOf((int) (upY * (1000.0 / adviewHeight))));
            return relativeCoordObj.toString();
        } catch (Exception e) {
            AdLog.error(e);
        }
        return "";

    }
    /**
     * Touch positions in view pixels, recorded by setAdImpression's listener. They stay 0 until
     * the first touch, and the most recent down and up always win.
     */
    double downX, downY, upX, upY;

     /**
      * Produces a JSON object with four string fields holding the touch points truncated to whole
      * pixels. It returns an empty string only if building the object throws.
      */
     String buildAbsoluteCoords() {
        JSONObject absoluteCoordObj = new JSONObject();
        try {
            absoluteCoordObj.put("down_x", String.valueOf((int) downX));
            absoluteCoordObj.put("down_y", String.valueOf((int) downY));
            absoluteCoordObj.put("up_x", String.valueOf((int) upX));
            absoluteCoordObj.put("up_y", String.valueOf((int) upY));
            return absoluteCoordObj.toString();
        } catch (Exception e) {
            AdLog.error(e);
        }
        return "";

    }

    public int getAction_type() {
        return actionType;
    }

    void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public JSONArray getActivationMonitor() {
        return activationMonitor;
    }

    public String getAppName() {
        return appName;
    }

    public int getComment_counts() {
        return commentCounts;
    }

    public String getDesc() {
        return desc;
    }

    public JSONArray getDescs() {
        return descs;
    }

    /**
     * Coordinates are substituted only for ads without a delegate, and they are rebuilt from the
     * current touch fields on every call. Non-ads and delegate-backed ads get detailUrl as stored.
     */
    public String getDetail_url() {

        String url = detailUrl;
        if(this.isAdType()){
            if (this.getNativeAds() == null) {
                String absoluteCoord = buildAbsoluteCoords();
                String relativeCoord = buildRelativeCoords();

                if(AdUtil.isNotEmpty(absoluteCoord) && AdUtil.isNotEmpty(relativeCoord)) {
                    if (url.contains("__ABSOLUTE_COORD__")) {
                        url = url.replace("__ABSOLUTE_COORD__", absoluteCoord);
                    }
                    if (url.contains("__RELATIVE_COORD__")) {
                        url = url.replace("__RELATIVE_COORD__", relativeCoord);
                    }
                }

            }

        }

        return url;
    }

    public JSONArray getDownloadCompleteMonitor() {
        return downloadCompleteMonitor;
    }

    public JSONArray getDownloadStartMonitor() {
        return downloadStartMonitor;
    }

    public JSONArray getImg_urls() {
        return imgUrls;
    }

    public JSONArray getInstallCompleteMonitor() {
        return installCompleteMonitor;
    }

    public JSONArray getInstallStartMonitor() {
        return installStartMonitor;
    }

    public int getIs_top() {
        return isTop;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public JSONArray getLogoUrls() {
        return logoUrls;
    }

    public JSONArray getOpenMonitor() {
        return openMonitor;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getRecommend() {
        return recommend;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public JSONArray getTitles() {
        return titles;
    }

    public long getUpdate_time() {
        return updateTime;
    }

    void setActivationMonitor(JSONArray activationMonitor) {
        this.activationMonitor = activationMonitor;
    }

    void setAdType(boolean adType) {
        this.adType = adType;
    }

    void setAppName(String appName) {
        this.appName = appName;
    }

    void setClickMonitor(JSONArray clickMonitor) {
        this.clickMonitor = clickMonitor;
    }

    void setCommentCounts(int commentCounts) {
        this.commentCounts = commentCounts;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    void setDescs(JSONArray descs) {
        this.descs = descs;
    }

    void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    void setDownloadCompleteMonitor(JSONArray downloadCompleteMonitor) {
        this.downloadCompleteMonitor = downloadCompleteMonitor;
    }

    void setDownloadStartMonitor(JSONArray downloadStartMonitor) {
        this.downloadStartMonitor = downloadStartMonitor;
    }

    void setImgUrls(JSONArray imgUrls) {
        this.imgUrls = imgUrls;
    }

    void setImpressionMonitor(JSONArray impressionMonitor) {
        this.impressionMonitor = impressionMonitor;
    }

    void setInstallCompleteMonitor(JSONArray installCompleteMonitor) {
        this.installCompleteMonitor = installCompleteMonitor;
    }

    void setInstallStartMonitor(JSONArray installStartMonitor) {
        this.installStartMonitor = installStartMonitor;
    }

    void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    void setLogoUrls(JSONArray logoUrls) {
        this.logoUrls = logoUrls;
    }

    void setNewsClickMonitor(JSONArray newsClickMonitor) {
        this.newsClickMonitor = newsClickMonitor;
    }

    void setOpenMonitor(JSONArray openMonitor) {
        this.openMonitor = openMonitor;
    }

    void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    void setSource(String source) {
        this.source = source;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setTitles(JSONArray titles) {
        this.titles = titles;
    }

    void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isAdType() {
        return adType;
    }

    /**
     * The touch listener returns false, so the view's own click handling still runs, but it
     * replaces any touch listener already set on the view. Each call fires the impression URLs
     * again. A null view registers nothing but still fires them.
     */
    public void setAdImpression(View view) {
        if (this.getNativeAds() != null) {
            this.getNativeAds().setAdImpression(view);
        } else {
            if (view != null) {
                this.adView = view;
                this.adView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                AdLog.debug("down X= " + downX + "    down Y = " + downY);
                                break;
                            case MotionEvent.ACTION_UP:
                                upX = event.getX();
                                upY = event.getY();
                                AdLog.debug("up X= " + upX + "    up Y = " + upY);
                                break;
                        }
                        return false;
                    }
                });
            }


            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; impressionMonitor != null && impressionMonitor.length() > 0 && i < impressionMonitor.length(); i++) {
                        try {
                            String url = impressionMonitor.getString(i);
                            url = AdUtil.decodeUrl(url);
                            AdUtil.httpGetLog(context, url);
                        } catch (JSONException e) {
                            AdLog.error(e);
                        }
                    }
                }
            }).start();
        }
    }


    /**
     *  新闻详情页面点击
     */
    public void setNewsClick(boolean openPage) {

        // News-click URLs are fired whatever adType is. Unlike setAdClick, there is no main-thread
        // check and the action type does not gate opening the page.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; ContentResponse.this.newsClickMonitor != null && ContentResponse.this.newsClickMonitor.length() > 0 && i < ContentResponse.this.newsClickMonitor.length(); i++) {
                        try {
                            String url = ContentResponse.this.newsClickMonitor.getString(i);
                            url = AdUtil.decodeUrl(url);
                            AdUtil.httpGetLog(ContentResponse.this.context, url);
                        } catch (JSONException e) {
                            AdLog.error(e);
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL is decoded after getDetail_url's substitution, with no second placeholder pass.
        String url = AdUtil.decodeUrl(this.getDetail_url());


        if (openPage) {
            try {
                if (AdUtil.isActivityRegistered(context)) {
                    Intent it = new Intent();
                    it.setClassName(this.context, AdUtil.getProxyActivityName());
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    it.putExtra("url", url);
                    it.putExtra("extra", "");
                    context.startActivity(it);
                }else {
                    AdUtil.openUrl(this.context,url, this.getAction_type(), new JSONObject());
                }
            } catch (Exception e) {
                AdUtil.openUrl(this.context,url, this.getAction_type(), new JSONObject());
            }
        }

    }
}
