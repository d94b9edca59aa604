package com.bravelor.ypai.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.util.LogUtil;

/**
 * 活动页: shows the page given in the String extra "activity_url" (MainActivity's activity button,
 * TaskFragment's welfare image). Links open inside the page, and back goes back through the
 * page's history before it closes the screen.
 */
public class ActivityWebActivity extends BaseActivity {

    private TextView backText;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_activity);
        initViews();

        String url = getIntent().getStringExtra("activity_url");
        LogUtil.debug("ActivityWebActivity", "activity_url=" + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.tv_web_back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_web_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_web_progress);

        webView = (WebView) findViewById(R.id.wv_activity);
        WebSettings settings = webView.getSettings();
        // Activity pages are scripted and keep their state in local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
