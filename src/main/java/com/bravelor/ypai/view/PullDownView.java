package com.bravelor.ypai.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer, both built in code.
 * The ListView always holds exactly one header view, hidden or not, so its positions run one
 * ahead of the adapter's rows: position 1 is row 0.
 */
public class PullDownView extends FrameLayout implements AbsListView.OnScrollListener {

    public interface PullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RESISTANCE = 0.5f; // 头部高度 = 手指下拉距离 × 0.5

    private ListView listView;
    private LinearLayout headerView;
    private TextView headerText;
    private LinearLayout footerView;
    private TextView footerText;
    private PullDownListener listener;

    private int refreshHeight; // 松手即刷新的头部高度
    private int touchSlop;
    private float startY;

    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean footerAlwaysShown;
    private boolean autoLoadMore;
    private int autoLoadRows = 1;
    private boolean loadingMore;
    private boolean noMore;
    /**
     * Item count when the last load-more started. At the same count a new load starts only while
     * the user scrolls, so a load that added nothing is not repeated after every layout pass.
     */
    private int countAtLastLoad = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = dp(60);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerText = newStateText(context);
        headerText.setText("下拉刷新");
        headerView.addView(headerText);

        // The footer's text is shown or hidden inside a wrap_content container; a GONE footer
        // itself would still take its height in a ListView.
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerText = newStateText(context);
        footerText.setPadding(0, dp(12), 0, dp(12));
        footerView.addView(footerText);

        listView = new ListView(context);
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateFooter();
    }

    private TextView newStateText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnPullDownListener(PullDownListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the header collapsed and turns pull-to-refresh off. The header view stays in the list.
     */
    public void setHideHeader() {
        refreshEnabled = false;
        setHeaderHeight(0);
    }

    /**
     * Back to the state before any load: no refresh, no load-more, auto load-more off.
     */
    public void initState() {
        refreshing = false;
        loadingMore = false;
        noMore = false;
        autoLoadMore = false;
        countAtLastLoad = -1;
        setHeaderHeight(0);
        updateFooter();
    }

    /**
     * The list is about to be loaded from its first page: the footer says so, and auto load-more
     * waits for the next notifyLoadMoreComplete.
     */
    public void showLoading() {
        noMore = false;
        loadingMore = true;
        countAtLastLoad = -1;
        updateFooter();
    }

    /**
     * The footer stays visible when idle too, asking the user to pull up for more.
     */
    public void setShowFooter() {
        footerAlwaysShown = true;
        updateFooter();
    }

    /**
     * @param color     footer background, e.g. "#00000000"
     * @param textColor footer text colour, or null to keep the current one
     */
    public void setFooterViewBackground(String color, String textColor) {
        footerView.setBackgroundColor(Color.parseColor(color));
        if (textColor != null) {
            footerText.setTextColor(Color.parseColor(textColor));
        }
    }

    /**
     * With auto load-more on, onLoadMore is called once one of the last {@code rows} rows is on
     * screen, and not again until notifyLoadMoreComplete. Turning it on forgets an earlier
     * "no more".
     */
    public void enableAutoLoadMore(boolean enable, int rows) {
        autoLoadMore = enable;
        autoLoadRows = Math.max(1, rows);
        if (enable) {
            noMore = false;
            countAtLastLoad = -1;
        }
        updateFooter();
    }

    public void notifyLoadMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    public void notifyRefreshDone() {
        refreshing = false;
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /**
     * The end of the list: any load in progress, load-more or refresh, is over and no more is
     * asked for until the list starts again.
     */
    public void setNoMoreFooter() {
        noMore = true;
        loadingMore = false;
        if (refreshing) {
            notifyRefreshDone();
        }
        updateFooter();
    }

    private void updateFooter() {
        if (noMore) {
            footerText.setText("没有更多了");
        } else if (loadingMore) {
            footerText.setText("正在加载...");
        } else if (footerAlwaysShown) {
            footerText.setText("上拉加载更多");
        } else {
            footerText.setVisibility(View.GONE);
            return;
        }
        footerText.setVisibility(View.VISIBLE);
    }

    private void checkLoadMore() {
        if (!autoLoadMore || loadingMore || noMore || refreshing || listener == null) {
            return;
        }
        int count = listView.getCount();
        int lastRow = count - listView.getFooterViewsCount() - 1;
        if (lastRow < listView.getHeaderViewsCount()) {
            return; // 列表没有数据行
        }
        if (count == countAtLastLoad && scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        if (listView.getLastVisiblePosition() > lastRow - autoLoadRows) {
            loadingMore = true;
            countAtLastLoad = count;
            // Posted, because this can run inside the ListView's layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    updateFooter();
                    listener.onLoadMore();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState != SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkLoadMore();
    }

    private boolean isListAtTop() {
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private void setHeaderHeight(int height) {
        // ListView measures a header of height 0 as unbounded, so a closed header hides its text too.
        headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            headerView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is measured from where the list last was at its top.
                if (!isListAtTop()) {
                    startY = ev.getY();
                } else if (ev.getY() - startY > touchSlop) {
                    startY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int height = (int) Math.max(0, (ev.getY() - startY) * PULL_RESISTANCE);
                setHeaderHeight(height);
                headerText.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
                if (headerView.getLayoutParams().height >= refreshHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setHeaderHeight(0);
                return true;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        noMore = false;
        countAtLastLoad = -1;
        setHeaderHeight(refreshHeight);
        headerText.setText("正在刷新...");
        updateFooter();
        if (listener != null) {
            listener.onRefresh();
        } else {
            notifyRefreshDone();
        }
    }
}
