/*
 * Sets the host activity's title to the loaded page's title when a WebView page finishes,
 * replacing the percentage title written by GdprWebChromeClient during loading.
 */
package app.gdpr;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torletro.clgdpr.GDPRWebActivity;

public class GdprWebViewClient extends WebViewClient {
    public final GDPRWebActivity webActivity;
    public final Activity hostActivity;

    public GdprWebViewClient(final GDPRWebActivity webActivity, final Activity hostActivity) {
        this.webActivity = webActivity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        hostActivity.setTitle(view.getTitle());
    }
}
