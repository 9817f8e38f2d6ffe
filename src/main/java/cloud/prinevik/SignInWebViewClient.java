/*
 * Watches the sign-in WebView's navigation. Finishing the sign-in URL shows the page, and a
 * finished URL carrying status=Cancel cancels and closes the dialog. Load errors show the retry
 * page, and sign-up or forgot-password links open outside the dialog.
 */
package cloud.prinevik;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The webViewClient that executes page-check logic in callbacks.
 */
public class SignInWebViewClient extends WebViewClient {
    public final SignInDialogFragment fragment;

    public SignInWebViewClient(SignInDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.v(SignInDialogFragment.getLogTag(), "onPageFinished: " + url);
        if (url == null) {
            return;
        }
        // Only an exact match with the cached URL counts as loaded. Otherwise, with sign-in URL U,
        // a finish at U?status=Cancel has "U?" stripped, leaving status=Cancel, so the dialog
        // cancels.
        if (url.equals(SignInDialogFragment.getSignInUrl(fragment))) {
            // Page is loaded.
            // LOADING -> PAGE_LOADED
            SignInDialogFragment.switchPageOf(fragment, SignInDialogFragment.PageState.PAGE_LOADED);
            // Focus set to sign-in page.
            webView.requestFocus();
        } else if (url.replace(SignInDialogFragment.getSignInUrl(fragment) + "?", "").contains("status=Cancel")) {
            // Cancelled
            SignInDialogFragment.notifyCancelledOf(fragment);
            fragment.dismiss();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Log.v(SignInDialogFragment.getLogTag(), "onReceivedError");
        // LOAD_ERROR
        SignInDialogFragment.switchPageOf(fragment, SignInDialogFragment.PageState.LOAD_ERROR);
        // No code is passed, so the retry text shows the load-failed message alone.
        webView.stopLoading();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.contains("prog/member/sign-up") || url.contains("prog/member/forgot-password")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Returning true tells the WebView not to load the link itself. If the activity
                // cannot be started, false lets the WebView load it instead.
                fragment.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
}
