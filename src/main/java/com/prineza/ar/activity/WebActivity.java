package com.prineza.ar.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prineza.ar.R;
import com.prineza.ar.base.BaseActivity;
import com.prineza.ar.widget.CustomizeToolbar;

/**
 * Shows the page at the RESULT_URL extra, titled with RESULT_TITLE. Links open in the same view;
 * back goes back in the page's history before it closes the screen; the toolbar's left area
 * closes it.
 */
public class WebActivity extends BaseActivity implements CustomizeToolbar.OnClickListener {

    private CustomizeToolbar webToolbar;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.widget_web;
    }

    @Override
    public void initView() {
        webToolbar = findViewById(R.id.widget_web_toolbar);
        webView = findViewById(R.id.widget_web_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        webToolbar.setCenterText(getIntent().getStringExtra("RESULT_TITLE"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("RESULT_URL");
        if (url != null) webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        webToolbar.setToolbarListener(this);
    }

    @Override
    public void onToolbarClick(View v) {
        if (v.getId() == R.id.toolbar_left_layout) finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
