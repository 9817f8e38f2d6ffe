package com.torletro.clgdpr;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.gdpr.GdprWebChromeClient;
import app.gdpr.GdprWebViewClient;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * The privacy policy page: loads the "kPRIVACY_POLICY_URL" extra in a WebView, with the loading
 * progress in the title and the progress bar. Back walks the page history first.
 */
public class GDPRWebActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprweb);
        webView = (WebView) findViewById(R.id.gdpr_web_view);
        webView.setWebChromeClient(new GdprWebChromeClient(this, this));
        webView.setWebViewClient(new GdprWebViewClient(this, this));
        String url = getIntent().getStringExtra("kPRIVACY_POLICY_URL");
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
