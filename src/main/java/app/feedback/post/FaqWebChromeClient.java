/*
 * Chrome client for the FAQ activity. Its progress and title callbacks are overridden with empty
 * bodies, so page progress and title changes cause no action.
 */
package app.feedback.post;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torletro.powerdirector.feedback.FAQSendFeedbackActivity;

public class FaqWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    public FaqWebChromeClient(FAQSendFeedbackActivity activity) {
        this.activity = activity;
    }

    public final FAQSendFeedbackActivity activity;
}
