/*
 * Hosts a WebView that loads a FAQ page for the default locale, with a send-feedback control that
 * opens the feedback editor with the project info from the launching intent. A network listener is
 * registered with ListenerRegistry in onCreate and unregistered in onDestroy, which also destroys
 * the WebView. Back presses first step back through the WebView history. When there is no history
 * left, the activity finishes, and if it was the only activity in its task it first starts another
 * screen. setupViews must run before any back handling, because goBackOrExit uses webView
 * directly.
 */
package com.torletro.powerdirector.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.editor.BaseActivity;
import core.base.editor.feedback.Endpoint;
import app.feedback.post.FaqBackClickListener;
import app.feedback.post.FaqSendCallback;
import app.feedback.post.FaqWebChromeClient;
import app.feedback.post.StartEditFeedbackListener;
import app.listeners.ListenerRegistry;
import app.project.ui.ClipInfo;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class FAQSendFeedbackActivity extends BaseActivity {

    public final static String TAG = "FAQSendFeedbackActivity";
    public WebView webView = null;
    public final String faqUrl = "https://www.vendor.example/prog/ap/powerdirector-mobile/faq.jsp?&locale=";

    public WebChromeClient chromeClient = new FaqWebChromeClient(this);
    public WebViewClient webViewClient = new Endpoint(this);
    public ListenerRegistry.Listener networkListener = new FaqSendCallback(this);

    public static String getTag() {
        return TAG;
    }

    /**
     * Reads the first of up to ten running tasks and returns true only when that task holds one
     * activity whose top activity is this activity's class. Any exception, including an empty task
     * list, is logged and yields false.
     */
    public static boolean isOnlyActivityInTask(Activity activity) {
        boolean isOnly = false;
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
            if (tasks.get(0).numActivities == 1 && tasks.get(0).topActivity.getClassName().equals(activity.getClass().getName())) {
                isOnly = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return isOnly;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goBackOrExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torletro.powerdirector.DRA140414_02.R.layout.activity_faq_send_feedback);
        setupViews();
        // Pairs with the unregister in onDestroy, so the listener lives exactly as long as the
        // activity.
        ListenerRegistry.register(networkListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerRegistry.unregister(networkListener);
        // The WebView is destroyed and the field cleared so it is not reused after destruction.
        if(webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Order: title bar, then the send button, then the WebView, whose last step starts loading the
     * FAQ URL.
     */
    public final void setupViews() {
        setupTitleBar();
        setupSendButton();
        setupWebView();
    }

    /**
     * Requires setupWebView to have run, since webView is dereferenced without a null check.
     */
    public final void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Starting another screen before finish keeps the task from closing when this was its
            // only activity; which screen is started depends on comparing the two class names.
            if (isOnlyActivityInTask(this)) {
                if (FAQSendFeedbackActivity.class.getName().equals(EditFeedbackActivity.class.getName())) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
                } else {
                    startActivity(new Intent(this, EditFeedbackActivity.class));
                    overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
                }
            }
            // Reached whenever the WebView has no page to go back to, whether or not another
            // screen was started.
            finish();
        }
    }

    public final void setupTitleBar() {
        TextView titleText = (TextView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.about_title_text);
        if (titleText != null) {
            titleText.setText(com.torletro.powerdirector.DRA140414_02.R.string.faq);
        }

        View shopping = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.shopping_cart);
        if (shopping != null) {
            shopping.setVisibility(View.INVISIBLE);
        }

        View back = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new FaqBackClickListener(this));
        }
    }

    public final void setupWebView() {
        webView = (WebView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.faq_web_view);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The user agent becomes the WebView default followed by " (", the application package
        // name and ")".
        String userAgent = webView.getSettings().getUserAgentString() + " (" + getApplicationContext().getPackageName() + ")";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setTextZoom(100);

        // The default locale is appended, encoded for use in a URL, e.g. "en_US" gives a URL
        // ending in "faq.jsp?&locale=en_US".
        String url =  faqUrl + Uri.encode(Locale.getDefault().toString());
        webView.loadUrl(url);
        Log.v(TAG, "faq url: " + url);
    }

    /**
     * The project info may be null when the intent lacks the extra; it is passed as-is to
     * StartEditFeedbackListener.
     */
    public final void setupSendButton() {
        ClipInfo projectInfo = getIntent().getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");

        View sendFeedback = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.send_feedback_layout);
        if (sendFeedback != null) {
            View.OnClickListener clickListener = new StartEditFeedbackListener(this, projectInfo);
            sendFeedback.setOnClickListener(clickListener);
        }
    }
}
