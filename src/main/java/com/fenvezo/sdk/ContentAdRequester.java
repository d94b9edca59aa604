/*
 * Fetches a mixed feed of news items and ads for one ad slot and hands one ordered list to the
 * ContentAds listener. Two jobs run side by side. requestTask sends the content search on a
 * background thread and fills newsList and adList. loadNativeAd loads one native ad through
 * NativeAds when the cached slot config has a fenvezo_id. A successful content response and every
 * native ad outcome each post to the main thread and check the shared notified flag, and the
 * second of them calls dispatchResult, which merges the lists at the config's positions or,
 * without config, at an even interval. The constructor starts both jobs, and resetState clears the
 * shared state and starts them again.
 */
package com.fenvezo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.sdk.core.ClickTracker;
import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.LogQueue;
import com.fenvezo.sdk.util.LogWriter;
import com.fenvezo.sdk.util.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentAdRequester {
    String adSlotId;
    Context context;
    ContentAds contentAds;
    ArrayList<String> keywords;
    /**
     * Slot config from AdCache, possibly null; when it is null, no native ad is loaded and
     * dispatchResult spaces the ads evenly.
     */
    private JSONObject config;
    private String fenvezoId;
    /**
     * The single native ad built in onAdReady; dispatchResult places it only while hasAdResponse
     * is also true.
     */
    private ContentResponse adResponse;
    NativeAds nativeAds;
    /**
     * Null for the first request, then the session_id of the latest parsed response, which the
     * next request sends back through buildContentRequest.
     */
    private String sessionId;
    /**
     * Both lists are replaced with new ones on each successful response and read later by
     * dispatchResult on the main thread.
     */
    ArrayList<ContentResponse> newsList;
    ArrayList<ContentResponse> adList;
    /**
     * True while a request is running; the getAndSet in requestTask lets only one request run at a
     * time.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    private boolean requesting;
    JSONArray monitorArray = new JSONArray();
    /**
     * Main-thread handler; both completion paths post through it, so their checks of notified and
     * their calls to dispatchResult run on the main thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Checks every 5 s on contentAds.handler whether LogWriter and LogQueue have both drained,
     * stops the writer when they have, and otherwise schedules itself again.
     */
    Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            if (LogWriter.getInstance(contentAds.getContext().getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()) {
                LogWriter.getInstance(contentAds.getContext().getApplicationContext()).stop();
                AdLog.warn("AdSdk write runable has removed now!!");
            } else {
                // Removing first keeps at most one pending copy of this task on the handler before
                // the next 5 s check.
                contentAds.handler.removeCallbacks(this);
                contentAds.handler.postDelayed(this, 5000);
            }
        }
    };
    /**
     * Shared by the log timestamps and by parsing each news item's update_time, which must match
     * this pattern or falls back to 0.
     */
    final static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Runnable requestTask = new Runnable() {
        @SuppressWarnings("unused")
        @Override
        public void run() {
            // A start while another request is still running returns at once, sending nothing and
            // posting nothing to uiHandler.
            if (!loading.getAndSet(true)) {
                requesting = true;
                String url = "https://ads.sdkvendor.example/content/search.shtml";
                JSONObject requestJson = RequestBuilder.buildContentRequest(context, adSlotId, keywords, sessionId);
                AdLog.debug("ContentAd Req: " + requestJson);
                String response = AdUtil.postJson(context, url, requestJson);
                response = response.replaceAll("[\\t\\n\\r]", " ");
                try {
                    // Logging is opt-in through AdView.logSwitch; an error here, such as a
                    // response that is not a JSON object, is only logged and the parse below still
                    // runs.
                    if (AdView.logSwitch == true) {
                        if (AdUtil.isNotEmpty(response) == true) {
                            LogQueue queue = LogQueue.getInstance();
                            queue.enqueue(new JSONObject()
                                    .put("time", timeFormat.format(System.currentTimeMillis()))
                                    .put("type", "内容")
                                    .put("request json", requestJson)
                                    .put("response json", new JSONObject(response))
                                    .toString());
                        } else {
                            // An empty response is logged with an empty object in its place, so
                            // every entry has the same keys.
                            LogQueue queue = LogQueue.getInstance();
                            queue.enqueue(new JSONObject()
                                    .put("time", timeFormat.format(System.currentTimeMillis()))
                                    .put("type", "内容")
                                    .put("request json", requestJson)
                                    .put("response json", new JSONObject())
                                    .toString());
                        }

                        // The first logged request starts the LogWriter on its own thread and
                        // schedules cleanupTask, which later stops the writer once the queues are
                        // empty.
                        if (LogWriter.isCreated() == false) {
                            Thread activeLogThread = new Thread(LogWriter.getInstance(contentAds.getContext().getApplicationContext()));
                            activeLogThread.start();
                            contentAds.handler.postDelayed(cleanupTask, 5000);
                        }
                    }
                } catch (Exception e) {
                    AdLog.error(e);
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    AdLog.debug("response>>>:" + responseJson);

                    boolean success = responseJson.optBoolean("success");

                    // The previous round's lists are replaced only when the server reports
                    // success.
                    if (success == true) {
                        newsList = new ArrayList<ContentResponse>();
                        adList = new ArrayList<ContentResponse>();
                    } else {
                        // On failure the listener is told from this background thread and notified
                        // is left as it was, so dispatchResult is not reached from the content
                        // side this round.
                        String error_code = responseJson.optString("error_code");
                        String search_id = responseJson.optString("search_id");
                        contentAds.getListener().onAdFailed("request content ad failed," + "error_code:  " + error_code + "  searchId: " + search_id);
                        loading.set(false);
                        return;
                    }

                    // The content_items array is copied under the same key and read back; the
                    // result is null when the response has no such array, and then no news items
                    // are built.
                    JSONObject content_items = new JSONObject();
                    content_items.put("content_items", responseJson.optJSONArray("content_items"));
                    final JSONArray content_itmesArray = content_items.optJSONArray("content_items");
                    if (content_itmesArray != null && content_itmesArray.length() > 0) {
                        for (int i = 0; content_items != null && content_itmesArray.length() > 0 && i < content_itmesArray.length(); i++) {
                            JSONObject content_itmesObj = content_itmesArray.getJSONObject(i);
                            ContentResponse nativeResponse = new ContentResponse(context);

                            // An empty click array is used when monitor_urls is absent; when it is
                            // present without a click array, null is passed on.
                            final JSONObject newsMonitorUrl = content_itmesObj.optJSONObject("monitor_urls");
                            final JSONArray newsClick = newsMonitorUrl != null ? newsMonitorUrl.optJSONArray("click") : new JSONArray();

                            final String newsTitle = content_itmesObj.optString("title");
                            final String news_source = content_itmesObj.optString("source");
                            final int news_recommend = content_itmesObj.optInt("recommend");
                            final String detailUrl = content_itmesObj.optString("detail_url");
                            final JSONArray newsImgURLs = content_itmesObj.optJSONArray("image_urls");
                            final String update_time_str = content_itmesObj.optString("update_time");
                            final int is_top = content_itmesObj.optInt("is_top");
                            final int comment_counts = content_itmesObj.optInt("comment_counts");

                            // News items are marked as non-ads and take source, recommend, is_top
                            // and comment count from the response, unlike the ads below.
                            nativeResponse.setAdType(false);
                            nativeResponse.setNewsClickMonitor(newsClick);
                            nativeResponse.setTitle(newsTitle);
                            nativeResponse.setSource(news_source);
                            nativeResponse.setRecommend(news_recommend);
                            nativeResponse.setDetailUrl(detailUrl);
                            nativeResponse.setImgUrls(newsImgURLs);
                            // An empty or unparsable update_time leaves the time at 0 after
                            // logging the error.
                            long updateTime = 0;
                            try {
                                updateTime = timeFormat.parse(update_time_str).getTime();
                            } catch (Exception e) {
                                AdLog.error(e);
                            }
                            nativeResponse.setUpdateTime(updateTime);
                            nativeResponse.setIsTop(is_top);
                            nativeResponse.setCommentCounts(comment_counts);
                            newsList.add(nativeResponse);
                        }
                    }

                    // Stored for the next request; it becomes an empty string when the response
                    // has no session_id.
                    sessionId = responseJson.optString("session_id");
                    // getJSONArray throws when ads is missing, which ends the parse in the catch
                    // below with onAdFailed.
                    JSONArray adsListArray = responseJson.getJSONArray("ads");

                    AdLog.debug("ContentAds" + "  adsListArray:    " + adsListArray);

                    if (adsListArray != null && adsListArray.length() > 0) {
                        for (int i = 0; i < adsListArray.length(); i++) {
                            ContentResponse nativeResponse = new ContentResponse(context);
                            // Each entry is parsed again from its string form, so an entry that is
                            // not an object throws and stops the whole parse.
                            JSONObject baseObject = new JSONObject(adsListArray.get(i).toString());
                            ClickTracker clickTracker = new ClickTracker();
                            clickTracker.fillClickData(baseObject);
                            // monitorArray is replaced on every pass, so after the loop it holds
                            // only the last ad's id, impression and click entry; the id falls back
                            // to the loop index.
                            monitorArray = new JSONArray();
                            monitorArray.put(new JSONObject()
                                    .put("id", baseObject.optString("id", "" + i))
                                    .put("impression", clickTracker.getImpressionUrls())
                                    .put("click", clickTracker.getClickData()));
                            // The main image_url is added to ext_image_url unless already there;
                            // for example, image_url x with ext_image_url [y] gives [y, x].
                            JSONArray imgList = appendIfAbsent(
                                    baseObject.optString("image_url", ""),
                                    baseObject.optJSONArray("ext_image_url"));

                            // Ads get -1 for recommend and is_top, 0 comments and the current time
                            // as update time, in place of the values news items read from the
                            // response.
                            nativeResponse.setAdType(true);
                            nativeResponse.setImpressionMonitor(baseObject.optJSONArray("impression_log_url"));
                            nativeResponse.setClickMonitor(baseObject.optJSONArray("click_monitor_url"));
                            nativeResponse.setTitle(baseObject.optString("title", ""));
                            nativeResponse.setSource("");
                            nativeResponse.setRecommend(-1);
                            nativeResponse.setDetailUrl(baseObject.optString("click_url"));
                            nativeResponse.setImgUrls(imgList);
                            nativeResponse.setUpdateTime(System.currentTimeMillis());
                            nativeResponse.setIsTop(-1);
                            nativeResponse.setCommentCounts(0);
                            nativeResponse.setTitles(baseObject.optJSONArray("titles"));
                            nativeResponse.setDesc(baseObject.optString("description"));
                            nativeResponse.setDescs(baseObject.optJSONArray("descriptions"));
                            nativeResponse.setLogoUrl(baseObject.optString("logo_url"));
                            nativeResponse.setLogoUrls(baseObject.optJSONArray("logo_urls"));
                            nativeResponse.setAppName(baseObject.optString("app_name", ""));
                            nativeResponse.setActionType(baseObject.optInt("interaction_type"));
                            nativeResponse.setInstallCompleteMonitor(baseObject.optJSONArray("app_install"));
                            nativeResponse.setInstallStartMonitor(baseObject.optJSONArray("app_install_start"));
                            nativeResponse.setDownloadStartMonitor(baseObject.optJSONArray("app_download_start"));
                            nativeResponse.setDownloadCompleteMonitor(baseObject.optJSONArray("app_download"));
                            nativeResponse.setActivationMonitor(baseObject.optJSONArray("app_active"));
                            nativeResponse.setOpenMonitor(baseObject.optJSONArray("app_open"));
                            nativeResponse.setPkgName(baseObject.optString("app_pkg"));

                            adList.add(nativeResponse);
                        }

                        // These flags change only when at least one ad came back; with an empty
                        // ads array, requesting stays true after the round.
                        newsPending = true;
                        requesting = false;
                        firstFetch = false;
                    }

                    // Main-thread rendezvous with the native ad path. If content finishes first,
                    // notified goes from false to true and nothing is shown. When the native ad
                    // callback posts later, it finds notified true and calls dispatchResult.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (notified == true) {
                                dispatchResult();
                            }
                            notified = true;
                        }
                    });
                } catch (Exception e) {
                    // Reached on invalid JSON, a missing ads array or a bad entry; the failure is
                    // reported from the request thread and nothing is posted, so notified is not
                    // changed.
                    contentAds.getListener().onAdFailed("no content ad returned!!");
                    e.printStackTrace();
                }
                // Cleared so that the next start can send a request; the unsuccessful path clears
                // it before its early return.
                loading.set(false);
            }
        }
    };
    private boolean firstFetch = true;
    private boolean newsPending = true;

    /**
     * Handshake flag: the first completion path to run sets it, and the second finds it set and
     * calls dispatchResult.
     */
    boolean notified = false;
    /**
     * Set once the native ad has loaded; dispatchResult needs both this and adResponse before it
     * places the native ad.
     */
    boolean hasAdResponse = false;

    /**
     * Returns target with item appended at the end unless an equal string is already in it,
     * stopping the scan at the first match. A null or empty target, or an error while reading it,
     * gives a new one-item array instead. For example, b with [a, c] gives [a, c, b], and b with
     * [b] stays [b].
     */
    public JSONArray appendIfAbsent(String item, JSONArray target) {
        try {
            if (target != null && target.length() > 0) {
                for (int i = 0; i < target.length(); i++) {
                    if (item.equals(target.getString(i)))
                        break;
                    else if (i == target.length() - 1)
                        target.put(item);
                }
                return target;
            } else {
                JSONArray itemArray = new JSONArray();
                itemArray.put(item);
                return itemArray;
            }
        } catch (Exception t) {
            AdLog.error(t);
            JSONArray itemArray = new JSONArray();
            itemArray.put(item);
            return itemArray;
        }
    }

    /**
     * Without config or an fenvezo_id, notified is set at once, so the content request alone
     * triggers dispatchResult.
     */
    public void loadNativeAd() {
        if (config != null) {
            fenvezoId = config.optString("fenvezo_id");
            if (AdUtil.isNotEmpty(fenvezoId)) {
                // NativeAds builds its own bridge and loader; the listener set here must be in
                // place before the ad result arrives.
                nativeAds = new NativeAds(context, fenvezoId);
                nativeAds.setListener(new NativeAdsListener() {
                    @Override
                    public void onAdFailed(String reason) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (notified == true) {
                                    dispatchResult();
                                }
                                notified = true;
                            }
                        });
                    }

                    @Override
                    public void onAdReady(JSONObject response) {
                        // The response argument is not read; each field comes from the NativeAds
                        // getters, which already hold the ad data when this runs.
                        hasAdResponse = true;
                        adResponse = new ContentResponse(context);
                        adResponse.setAdType(true);
                        adResponse.setTitle(nativeAds.getTitle());
                        adResponse.setSource("");
                        adResponse.setRecommend(-1);
                        adResponse.setImgUrls(nativeAds.getExtraImgs());
                        adResponse.setUpdateTime(System.currentTimeMillis());
                        adResponse.setIsTop(-1);
                        adResponse.setCommentCounts(0);
                        adResponse.setTitles(nativeAds.getTitles());
                        adResponse.setDesc(nativeAds.getDesc1());
                        adResponse.setDescs(nativeAds.getDescs());
                        adResponse.setLogoUrl(nativeAds.getLogoUrl());
                        adResponse.setLogoUrls(nativeAds.getLogoUrls());
                        adResponse.setAppName(nativeAds.getAppName());
                        // The item gets no detail URL or monitor arrays here; keeping the
                        // NativeAds object lets clicks and impressions be recorded through it.
                        adResponse.setNativeAds(nativeAds);

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (notified == true) {
                                    dispatchResult();
                                }
                                notified = true;
                            }
                        });
                    }
                });
            } else {
                notified = true;
            }
        } else {
            notified = true;
        }
    }

    /**
     * Clears the handshake and the previous native ad, fetches the slot config only if none is
     * held yet, then starts both jobs again. If an earlier request is still running, the new
     * thread returns at once without sending a request.
     */
    public void resetState() {
        notified = false;
        hasAdResponse = false;
        nativeAds = null;
        adResponse = null;
        if (config == null) {
            config = AdCache.findContentAd(context, adSlotId);
        }
        loadNativeAd();
        Thread requestThread = new Thread(requestTask);
        requestThread.start();
    }

    // 把广告按配置的位置（无配置时均匀间隔）插入新闻列表后回调
    public void dispatchResult() {
        try {
            // This branch needs both config and the lists from a successful content response; an
            // exception anywhere inside it leads to onAdFailed("sdk error") below.
            if (config != null && newsList != null && adList != null) {

                // If total_counts or fenvezo_ad_index is missing or not a number, parseInt throws.
                // The listener then gets onAdFailed("sdk error").
                int totalCount = Integer.parseInt(config.optString("total_counts"));
                int insertPos = Integer.parseInt(config.optString("fenvezo_ad_index"));
                // A fenvezo_ad_index of 0 or below keeps the native ad's index out of the position
                // list.
                boolean useFenvezoMix = insertPos > 0;
                // dsp_ad_index must be present when ads came back, or the loops below throw and
                // the listener gets onAdFailed("sdk error").
                JSONArray dsp_ad_index = config.optJSONArray("dsp_ad_index");

                ArrayList<Integer> mix_ad_index = new ArrayList<Integer>();

                if (adList.size() <= 0 && newsList.size() <= 0) {
                    contentAds.getListener().onAdFailed("news list size 0");
                    return;
                }

                // With no ads, the native ad alone is slotted in. For example, news [n0, n1, n2]
                // with insertPos 2 gives n0, ad, n1, n2.
                if (adList.size() <= 0) {
                    if (hasAdResponse && adResponse != null && useFenvezoMix) {
                        boolean isFirst = false;
                        ArrayList<ContentResponse> fenvezoList = new ArrayList<ContentResponse>();
                        for (int i = 0; i < newsList.size() + 1; i++) {
                            if (i == insertPos - 1) {
                                fenvezoList.add(adResponse);
                                isFirst = true;
                            } else {
                                try {
                                    // After the ad is placed the news index shifts back by one. An
                                    // insertPos beyond newsList.size() + 1 never matches, so the
                                    // last get runs past the end, is caught, and the news comes
                                    // back without the ad.
                                    fenvezoList.add(newsList.get(isFirst ? i - 1 : i));
                                } catch (Exception e) {
                                    AdLog.error(e);
                                }
                            }
                        }
                        // A result holding only the native ad, from an empty news list, is
                        // reported as a failure.
                        if (fenvezoList.size() <= 1) {
                            contentAds.getListener().onAdFailed("news list size 0");
                            return;
                        }
                        contentAds.getListener().onAdReady(fenvezoList);
                    } else {
                        // newsList is non-empty here, because both lists empty was already handled
                        // above.
                        contentAds.getListener().onAdReady(newsList);
                    }
                    return;
                }

                if (newsList.size() <= 0) {
                    contentAds.getListener().onAdFailed("news list size 0");
                    return;
                }

                // The positions are 1-based and the native ad's slot comes first. For example,
                // fenvezo_ad_index 3 with dsp_ad_index [5,8] gives [3,5,8].
                if (useFenvezoMix) {
                    for (int i = 0; i < dsp_ad_index.length() + 1; i++) {
                        if (i == 0) {
                            mix_ad_index.add(insertPos);
                        } else {
                            mix_ad_index.add(dsp_ad_index.getInt(i - 1));
                        }
                    }
                } else {
                    for (int i = 0; i < dsp_ad_index.length(); i++) {
                        mix_ad_index.add(dsp_ad_index.getInt(i));
                    }
                }

                // The native ad is put ahead of the ads, so it fills the first listed position,
                // even when fenvezo_ad_index is 0 and that position comes from dsp_ad_index.
                LinkedList<ContentResponse> linkList = new LinkedList();
                linkList.addAll(adList);

                int newsAdCount = 0;
                if (hasAdResponse && adResponse != null) {
                    // The loop runs once per item in total, native ad included, but stops earlier
                    // when the news runs out.
                    newsAdCount = newsList.size() + adList.size() + 1;
                    linkList.addFirst(adResponse);
                } else {
                    newsAdCount = newsList.size() + adList.size();
                }

                ArrayList<ContentResponse> mergedList = new ArrayList<ContentResponse>();
                int adCount = 0;
                // Fills the 1-based positions in order. For example, news n0 to n4, ads a0 and a1,
                // the native ad N and positions [3, 5, 8] give n0 n1 N n2 a0 n3 n4 a1. Positions
                // beyond the ads available are filled with news.
                for (int i = 0; i < newsAdCount; i++) {
                    if (mix_ad_index.contains(i + 1) && linkList.size() > adCount) {
                        mergedList.add(linkList.get(adCount));
                        adCount++;
                    } else {
                        // Stops as soon as the news runs out, so ads at later positions are
                        // dropped; for example, one news item with positions [3] gives just [n0].
                        int checkPosition = i - adCount;
                        if (checkPosition > newsList.size() - 1) {
                            break;
                        }
                        mergedList.add(newsList.get(checkPosition));
                    }
                }
                contentAds.getListener().onAdReady(mergedList);
                return;
            }
        } catch (Exception me) {
            AdLog.error(me);
        }
        if (config == null) {
            try {
                if (newsList != null && adList != null) {

                    ArrayList<ContentResponse> netMixList = new ArrayList<ContentResponse>();
                    if (newsList.size() <= 0) {
                        contentAds.getListener().onAdFailed("news list size 0");
                        return;
                    }

                    if (adList.size() <= 0) {
                        contentAds.getListener().onAdReady(newsList);
                        return;
                    }

                    // The longer list becomes the base; the swap changes the fields themselves, so
                    // afterwards newsList holds the ads.
                    if (newsList.size() < adList.size()) {
                        ArrayList<ContentResponse> temp = newsList;
                        newsList = adList;
                        adList = temp;
                    }

                    // Ads are spaced every interval base items. For example, 6 news and 2 ads give
                    // interval 3: n0 n1 n2 a0 n3 n4 n5 a1.
                    int interval = newsList.size() / adList.size();
                    int adCount = 0;
                    for (int posOffset = 0; posOffset < newsList.size() + adList.size(); posOffset++) {
                        int target = posOffset - adCount;
                        // An ad follows each run of interval base items while ads remain. For
                        // example, 5 news and 2 ads give interval 2: n0 n1 a0 n2 n3 a1 n4.
                        if (target - (adCount * interval) == interval && adList.size() > adCount) {
                            netMixList.add(adList.get(adCount));
                            adCount++;
                        } else {
                            netMixList.add(newsList.get(target));
                        }
                    }
                    contentAds.getListener().onAdReady(netMixList);
                    return;
                }
            } catch (Exception me) {
                AdLog.error(me);
            }
            // Reached when either list is null, as after a failed content response, or when the
            // spacing loop threw.
            contentAds.getListener().onAdFailed("sdk error...");
        } else {
            contentAds.getListener().onAdFailed("sdk error");
        }
    }

    /**
     * All fields are set before loadNativeAd and the thread start, since both read them; the
     * request starts right away, so callbacks to the ContentAds listener follow with no further
     * call needed.
     */
    public ContentAdRequester(Context context, ContentAds contentAds, String adslotId, ArrayList<String> keywords) {
        this.context = context;
        this.adSlotId = adslotId;
        this.contentAds = contentAds;
        this.keywords = keywords;
        this.config = AdCache.findContentAd(context, adslotId);

        loadNativeAd();

        Thread requestThread = new Thread(requestTask);
        requestThread.start();
    }
}
