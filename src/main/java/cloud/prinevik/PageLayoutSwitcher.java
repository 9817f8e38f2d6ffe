/*
 * Applies one page state to the sign-in dialog's views, and is posted to the main thread by
 * switchPageWithError. Each state picks which of the loading layout, retry layout and WebView is
 * visible, sets the status text, and updates the dialog's shared hasError flag. That flag lets a
 * later PAGE_LOADED be ignored after an error. The timeout timer is stopped on every run and
 * restarted only for LOADING.
 */
package cloud.prinevik;

import android.util.Log;
import android.webkit.WebSettings;

/**
 * Page layout transition.
 */
public class PageLayoutSwitcher implements  Runnable {
    public final SignInDialogFragment dialog;
    public final SignInDialogFragment.PageState state;
    /**
     * Null when no code should be shown; setStatusTextWithCode then writes the message without the
     * " (code)" suffix.
     */
    public final Integer errorCode;

    public PageLayoutSwitcher(SignInDialogFragment dialog, SignInDialogFragment.PageState state,
                                        Integer errorCode) {
        this.dialog = dialog;
        this.state = state;
        this.errorCode = errorCode;
    }

    /**
     * Runs only while the fragment is still attached, since the switch can be posted after the
     * dialog was removed.
     */
    @Override
    public void run() {
        // Note: All page transition execution must be invoked in the main thread.
        if (!dialog.isAdded()) {
            // dialog has been removed from FragmentManager. Do nothing.
            return;
        }
        Log.v(SignInDialogFragment.getLogTag(), "switchPageLayout: " + state);
        // Stopping any pending timeout first means a timer started for an earlier LOADING cannot
        // later force LOAD_ERROR over this state; only LOADING starts a new one.
        SignInDialogFragment.cancelTimeoutOf(dialog);
        switch (state) {
            case LOADING:
                SignInDialogFragment.setHasError(dialog, false);
                SignInDialogFragment.startTimeoutOf(dialog);
                SignInDialogFragment.setStatusTextOf(dialog, SignInDialogFragment.getLoadingText(dialog),
                        SignInDialogFragment.getLoadingStringRes(dialog));
                // Visibility 0 is View.VISIBLE and 8 is View.GONE.
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getLoadingLayout(dialog), 0);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryLayout(dialog), 8);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getWebView(dialog), 8);
                // The load starts last, after the WebView is hidden and the timer is running; the
                // cached URL is reused, or a new one is requested.
                SignInDialogFragment.assignWebViewUrlOf(dialog);
                break;
            case PAGE_LOADED:
                // A page can still finish after an error. For example, onReceivedError posts
                // LOAD_ERROR and onPageFinished then posts PAGE_LOADED; this check keeps the retry
                // view shown.
                if (SignInDialogFragment.hasError(dialog)) {
                    break;
                }
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getLoadingLayout(dialog), 8);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryLayout(dialog), 8);
                WebSettings webSettings = SignInDialogFragment.getWebView(dialog).getSettings();
                if (webSettings != null) {
                    // Fits the page to the dialog width and fixes text zoom at 100 percent.
                    webSettings.setUseWideViewPort(false);
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setTextZoom(100);
                }
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getWebView(dialog), 0);
                break;
            case LOAD_ERROR:
                SignInDialogFragment.setHasError(dialog, true);
                SignInDialogFragment.setStatusTextWithCodeOf(dialog, SignInDialogFragment.getRetryText(dialog),
                        SignInDialogFragment.getLoadFailedStringRes(dialog), errorCode);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getLoadingLayout(dialog), 8);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryLayout(dialog), 0);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getWebView(dialog), 8);
                break;
            case SIGNING:
                SignInDialogFragment.setHasError(dialog, false);
                SignInDialogFragment.setStatusTextOf(dialog, SignInDialogFragment.getLoadingText(dialog),
                        SignInDialogFragment.getSigningStringRes(dialog));
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getLoadingLayout(dialog), 0);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryLayout(dialog), 8);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getWebView(dialog), 8);
                break;
            case SIGN_ERROR:
                SignInDialogFragment.setHasError(dialog, true);
                SignInDialogFragment.setStatusTextWithCodeOf(dialog, SignInDialogFragment.getRetryText(dialog),
                        SignInDialogFragment.getConnectErrorStringRes(dialog), errorCode);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getLoadingLayout(dialog), 8);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryLayout(dialog), 0);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getWebView(dialog), 8);
                break;
            case API_DEPRECATED:
                SignInDialogFragment.setHasError(dialog, true);
                SignInDialogFragment.setStatusTextWithCodeOf(dialog, SignInDialogFragment.getRetryText(dialog),
                        SignInDialogFragment.getDeprecatedStringRes(dialog), errorCode);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getLoadingLayout(dialog), 8);
                // Unlike the other error states, this one also hides the retry button, leaving
                // only the warning text.
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryButton(dialog), 8);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getRetryLayout(dialog), 0);
                SignInDialogFragment.showOrHideView(SignInDialogFragment.getWebView(dialog), 8);
                break;
        }
    }
}
