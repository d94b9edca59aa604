/*
 * Shows one day's wallet bills as a paged list, together with a total amount. loadBills sends the
 * shown date and the current pageIndex through UserWaterBillTask. On a non-empty success reply it
 * sets the total, appends to bills, advances pageIndex and posts pageType to handler. There,
 * message 0 builds a fresh BillAdapter and message 1 refreshes the existing one. An empty or
 * unsuccessful reply switches the pull-down view to its no-more footer. A date returned from
 * KalendarDialogActivity clears the list, resets pageIndex to 1 and reloads from the first page,
 * while load-more fetches further pages for the same date.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.BillAdapter;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.http.task.UserWaterBillTask;
import com.bravelor.ypai.proto.resp.RespBills;
import com.bravelor.ypai.proto.resp.vo.Bill;
import com.bravelor.ypai.util.DateUtil;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.view.PullDownView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 钱包流水
 */
public class NotecaseActivity extends BaseActivity {

    /**
     * Set to this in initViews and used as the task's context and as the source of the calendar
     * intent.
     */
    private Context context;
    private RelativeLayout header;
    private TextView titleText;
    private TextView dateText;
    private TextView sumMoneyText;
    private ImageView backImage;
    private ImageView calendarImage;
    private PullDownView pullDownView;
    private ListView listView;

    /**
     * The same list is appended in place and held by the adapter, so later pages appear through
     * notifyDataSetChanged without building a new adapter.
     */
    private List<Bill> bills;
    private BillAdapter adapter;
    /**
     * Next page to request, starting at 1; it advances only when a page comes back non-empty, so a
     * failed page is asked for again on the next load-more.
     */
    private int pageIndex = 1;


    /**
     * 加载账单
     */
    private void loadBills(final Integer pageType, String date, boolean isLoading) {
        // pageType is 0 for a fresh load and 1 for load-more, and it doubles as the handler
        // message; isLoading is handed to the task unchanged.
        UserWaterBillTask userWaterBillTask = new UserWaterBillTask(context, isLoading, new UserWaterBillTask.Callback() {
            @Override
            public void onResult(String result) {
                try {
                    // A fresh load zeroes the total first, so a date with no bills shows 0.0
                    // rather than the previous date's sum.
                    if (pageType == 0) {
                        sumMoneyText.setText("0.0");
                    }
                    if (result != null) {
                        RespBills resp = JSON.parseObject(result, RespBills.class);
                        // The list is read without a null check, so a null list throws into the
                        // catch and nothing changes, while an empty list ends paging.
                        if (resp.getCode() == 1 && resp.getData() != null && resp.getData().getList().size() > 0) {
                            // Each page's total replaces the shown text, so the last page loaded
                            // decides the displayed sum.
                            String money = String.valueOf(resp.getData().getMoney());
                            sumMoneyText.setText(money);
                            bills.addAll(resp.getData().getList());
                            pageIndex++;
                            // Example: the first reply moves pageIndex from 1 to 2 and sends 0,
                            // which builds the adapter; a later load-more sends 1, moves pageIndex
                            // from 2 to 3 and only notifies.
                            handler.sendEmptyMessage(pageType);
                        } else {
                            pullDownView.setNoMoreFooter();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // pageIndex is read when the request starts, before any reply advances it.
        userWaterBillTask.execute(new String[]{date, String.valueOf(pageIndex)});
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * handleMessage runs there and can update views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Each fresh load gets a new adapter over the shared list, and auto load-more
                    // is turned on only once this first page is shown, with 1 passed to
                    // PullDownView as given.
                    adapter = new BillAdapter(NotecaseActivity.this, bills);
                    listView.setAdapter(adapter);
                    pullDownView.enableAutoLoadMore(true, 1);
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyLoadMoreComplete();
                    break;
                case 1:
                    // Checked because a load-more reply may arrive when no first page has yet
                    // built an adapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // 结束刷新
                        pullDownView.notifyLoadMoreComplete();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is joined into the format string directly, not passed as a format argument.
        LogUtil.debug("Notecase", String.format("requestCode=%d,resultCode=%d,data=" + data, requestCode, resultCode));
        // Null data leaves the current date and list untouched.
        if (data == null) return;
        Bundle bundle = data.getExtras();
        // key_data carries the chosen date in the yyyy年MM月dd form parsed below, and an empty value
        // leaves everything as it was.
        String calendar = bundle.getString("key_data");
        if (calendar.isEmpty()) {
            return;
        }
        // The picked date is converted to the yyyy-MM-dd form that the task is sent and that
        // initData shows.
        Date date = DateUtil.parseDate(calendar, "yyyy年MM月dd");
        String ymd = DateUtil.formatDate(date, "yyyy-MM-dd");
        dateText.setText(ymd);
        // Old rows are cleared and the adapter notified before reloading so they vanish at once,
        // and pageIndex returns to 1 so the new date starts from its first page.
        bills.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        pageIndex = 1;
        // The date is read back from the TextView, the same source onLoadMore uses, so later pages
        // follow the chosen date.
        loadBills(0, dateText.getText().toString(), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notecase);
        // initViews must run first because initData writes to dateText; initList assigns listView
        // after the first load has started, and the handler uses it only once a reply arrives.
        initViews();
        initData();
        initList();
    }

    // 初始化列表
    private void initList() {
        pullDownView.setHideHeader();
        pullDownView.setShowFooter();
        listView = pullDownView.getListView();
    }

    // 初始化数据
    private void initData() {
        // The list exists before the first load starts, so the callback always has somewhere to
        // append.
        bills = new ArrayList<>();
        //显示时间
        dateText.setText(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
        loadBills(0, dateText.getText().toString(), true);
    }

    // 初始化布局
    private void initViews() {
        context = this;

        header = (RelativeLayout) findViewById(R.id.ild_notecase);
        dateText = (TextView) findViewById(R.id.notecase_date);
        sumMoneyText = (TextView) findViewById(R.id.notecase_sum_money);

        // The back and calendar images are looked up inside the included header, not the whole
        // window.
        backImage = (ImageView) header.findViewById(R.id.return_imageView);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.tx_title);
        titleText.setText("钱包流水");

        calendarImage = (ImageView) header.findViewById(R.id.img_menology);
        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotecaseActivity.this.context, KalendarDialogActivity.class);
                // Request code 1 is not checked in onActivityResult, so any result carrying
                // key_data changes the date.
                startActivityForResult(intent, 1);
            }
        });

        pullDownView = (PullDownView) findViewById(R.id.bill_item_view);
        // Refresh does nothing and the header is hidden in initList, so the only fetch from the
        // list is load-more, which uses pageType 1 and passes false for isLoading.
        pullDownView.setOnPullDownListener(new PullDownView.PullDownListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadBills(1, dateText.getText().toString(), false);
            }
        });
    }

}
