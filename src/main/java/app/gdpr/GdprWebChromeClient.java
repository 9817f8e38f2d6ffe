/*
 * Updates a WebView screen while a page loads: each progress event shows the current percentage in
 * a progress bar on the web activity and in the host activity's title. At 100 % the bar is hidden
 * and the title is left unchanged, so GdprWebViewClient's onPageFinished can set the page title.
 */
package app.gdpr;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.torletro.clgdpr.GDPRWebActivity;

public class GdprWebChromeClient extends WebChromeClient {
    final public GDPRWebActivity webActivity;
    final public Activity hostActivity;

    public GdprWebChromeClient(final GDPRWebActivity webActivity, Activity hostActivity) {
        this.webActivity = webActivity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onProgressChanged(final WebView view, final int progress) {
        // The bar is looked up again on every event, and each use is null-checked so layouts
        // without it still update the title.
        final ProgressBar progressBar = (ProgressBar) webActivity.findViewById(
                app.gdpr.IdResources.progress_indicator);
        if(progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
        if (progress == 100) {
            if(progressBar != null) {
                // INVISIBLE hides the bar but keeps its layout space, so the page does not shift
                // when loading ends.
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            // For example, progress 42 gives the gdpr_loading text followed by " (42 %)".
            hostActivity.setTitle(webActivity.getString(
                    app.gdpr.StringResources.gdpr_loading) + " (" + progress + " %)");
        }
    }
}
