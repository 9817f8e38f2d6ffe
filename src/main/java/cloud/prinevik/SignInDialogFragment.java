package cloud.prinevik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.cloud.api.CloudClient2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Timer;

/**
 * A DialogFragment that supports user sign-in/sign-up with web-based interaction.
 *
 */
public class SignInDialogFragment extends DialogFragment {
    public static final String LOG_TAG = "l";

    public TextView loadingText;           // Loading text view (child view of loadingLayout)
    public int loadingStringRes;           // String to put on loadingText while loading.
    public TextView retryText;             // Retry text view (child view of retryLayout)
    public int signingStringRes;           // String to put on loadingText while signing in.
    public int loadFailedStringRes;        // String to put on retryText when loading failed.
    public int connectErrorStringRes;      // String to put on retryText when signing in failed.
    public int deprecatedStringRes;        // String to put on retryText when the API is unsupported.
    public int errorCodeStringRes;         // Error code (prefix) string resource
    public View loadingLayout;             // Container of loading controls
    public View retryLayout;               // Container of retrying controls (include retry text view, retry button)
    public WebView webView;                // WebView that loads sign-in page
    public View retryButton;               // Retry button
    public String signInUrl = null;        // Cached sign-in url for lazy loading if WebView is initialized later.

    public Timer timeoutTimer;             // Timer for the loading timeout
    public CloudClient2 cloudManager;      // CloudClient2 instance
    public SignInListener listener;        // SignInListener to receive sign-in result.
    public boolean hasError = false;       // Indicate Error occurs or not

    /**
     * A listener to receive the login result.
     */
    public interface SignInListener {
        /**
         * Callback when user is signed-in
         */
        void onSignedIn();

        /**
         * Callback when user cancels the login.
         */
        void onCancel();
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static TextView getLoadingText(SignInDialogFragment dialog) {
        return dialog.loadingText;
    }

    public static int getLoadingStringRes(SignInDialogFragment dialog) {
        return dialog.loadingStringRes;
    }

    public static View getLoadingLayout(SignInDialogFragment dialog) {
        return dialog.loadingLayout;
    }

    public static View getRetryLayout(SignInDialogFragment dialog) {
        return dialog.retryLayout;
    }

    public static void assignWebViewUrlOf(SignInDialogFragment dialog) {
        dialog.assignWebViewUrl();
    }

    public static TextView getRetryText(SignInDialogFragment dialog) {
        return dialog.retryText;
    }

    public static int getLoadFailedStringRes(SignInDialogFragment dialog) {
        return dialog.loadFailedStringRes;
    }

    public static int getSigningStringRes(SignInDialogFragment dialog) {
        return dialog.signingStringRes;
    }

    public static int getConnectErrorStringRes(SignInDialogFragment dialog) {
        return dialog.connectErrorStringRes;
    }

    public static int getDeprecatedStringRes(SignInDialogFragment dialog) {
        return dialog.deprecatedStringRes;
    }

    public static View getRetryButton(SignInDialogFragment dialog) {
        return dialog.retryButton;
    }

    public static String getSignInUrl(SignInDialogFragment dialog) {
        return dialog.signInUrl;
    }

    public static WebView getWebView(SignInDialogFragment dialog) {
        return dialog.webView;
    }

    public static void notifySignedInOf(SignInDialogFragment dialog) {
        dialog.notifySignedIn();
    }

    public static void cancelTimeoutOf(SignInDialogFragment dialog) {
        dialog.cancelTimeout();
    }

    public static boolean hasError(SignInDialogFragment dialog) {
        return dialog.hasError;
    }

    public static void startTimeoutOf(SignInDialogFragment dialog) {
        dialog.startTimeout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        // requestFeature must come before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View contentFrame = inflater.inflate(R.layout.layout_signin, container, false);
        // This reference is released and nulled in onDestroy.
        cloudManager = CloudClient2.getInstance(getActivity());
        webView = (WebView) contentFrame.findViewById(R.id.webViewSignInPage);
        retryButton = contentFrame.findViewById(R.id.btnSignInRetry);
        loadingLayout = contentFrame.findViewById(R.id.layoutSignInLoading);
        retryLayout = contentFrame.findViewById(R.id.layoutSignInRetry);
        loadingText = (TextView) contentFrame.findViewById(R.id.strSignInLoading);
        retryText = (TextView) contentFrame.findViewById(R.id.strSignInRetry);
        // Resource ids are kept in fields so PageLayoutSwitcher can read them through the static
        // getters.
        loadingStringRes = R.string.Sign_in_loading;
        signingStringRes = R.string.Signing_in_to_CL_Drive;
        loadFailedStringRes = R.string.Sign_in_load_failed_Check_connection;
        connectErrorStringRes = R.string.Cannot_connect_to_CL_Drive;
        deprecatedStringRes = R.string.Warning_cloud_api_deprecated;
        errorCodeStringRes = R.string.Error_code_;

        // setupViews switches to LOADING, which needs every view above already found.
        setupViews();
        return contentFrame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy");
        // Resource release
        if (cloudManager != null) {
            cloudManager.release();
            cloudManager = null;
        }
        if (webView != null) {
            // ClearView
            ViewGroup root = (ViewGroup) webView.getParent();
            if (root != null) {
                root.removeAllViews();
            }
            // Release webView
            webView.destroy();
            webView = null;
        }
        if (retryButton != null) {
            retryButton.setOnClickListener(null);
            retryButton = null;
        }
        loadingLayout = null;
        retryLayout = null;
        // A pending timeout is cancelled as well. PageLayoutSwitcher also skips work once isAdded
        // is false.
        cancelTimeout();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Don't perform sign-in state check if WebView is not visible.
        if (webView == null || webView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Check user's sign-in state.
        if (cloudManager != null) {
            // If the check fails, SignInCheckCallback reports a cancel. A successful check reports
            // nothing here.
            cloudManager.isSignedIn(true, new SignInCheckCallback(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        // Size the dialog window from the screen's long and short edges.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Using the long and short edges keeps the size the same in either orientation. If the two
        // dimensions resolve to 420 and 240 px, a 1080x1920 screen gives a 1500 x 840 dialog.
        int screenLongEdge = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShortEdge = Math.min(metrics.widthPixels, metrics.heightPixels);

        float dialogWidth = screenLongEdge - getResources().getDimension(R.dimen.f140dp);
        float dialogHeight = screenShortEdge - getResources().getDimension(R.dimen.f80dp);

        // The cast drops fractional pixels.
        getDialog().getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
    }

    public static void notifyCancelledOf(SignInDialogFragment dialog) {
        dialog.notifyCancelled();
    }

    public final void assignWebViewUrl() {
        Log.d(LOG_TAG, "assignWebViewUrl()");
        // Both checks matter after onDestroy, when these fields are null.
        if (webView == null) {
            return;
        }
        if (cloudManager == null) {
            return;
        }
        // A cached URL is reused on retry. CloudClient2 is asked only while no URL has been
        // received.
        if (signInUrl != null) {
            Log.v(LOG_TAG, "Assign the signInUrl to WebView");
            webView.loadUrl(signInUrl);
        } else {
            cloudManager.getSignInUrl(new SignInUrlCallback(this));
        }
    }

    public final void notifyCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public final void notifySignedIn() {
        if (listener != null) {
            listener.onSignedIn();
        }
    }

    public final void setupViews() {
        // Intercept the back key to notify listener.
        getDialog().setOnKeyListener(new BackKeyListener(this));
        if (retryButton != null) {
            retryButton.setOnClickListener(new RetryClickListener(this));
        }
        // Initialize the page layout: LOADING
        configureWebView();
        switchPage(PageState.LOADING);
    }

    public final void configureWebView() {
        configureWebSettings(webView.getSettings());
        webView.setWebChromeClient(new SignInChromeClient(this));
        webView.setWebViewClient(new SignInWebViewClient(this));
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public final void startTimeout() {
        // Each LOADING creates its own Timer thread. After 15000 ms (15 s) without another switch,
        // the page goes to LOAD_ERROR.
        timeoutTimer = new Timer("SignInTimer");
        timeoutTimer.schedule(new SignInTimeoutTask(this), 15000);
    }

    public final void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // cancel() stops the timer thread, and purge() drops the cancelled task.
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    public static void setStatusTextOf(SignInDialogFragment dialog, TextView view, int id) {
        dialog.setStatusText(view, id);
    }

    public static void showOrHideView(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static void setStatusTextWithCodeOf(SignInDialogFragment dialog, TextView view, int id,
                                                         Integer errorCode) {
        dialog.setStatusTextWithCode(view, id, errorCode);
    }

    public static void switchPageOf(SignInDialogFragment dialog, PageState state) {
        dialog.switchPage(state);
    }

    public static String setSignInUrl(SignInDialogFragment dialog, String signInUrl) {
        dialog.signInUrl = signInUrl;
        return signInUrl;
    }

    public static void switchPageWithErrorOf(SignInDialogFragment dialog, PageState state,
                                                       Integer errorCode) {
        dialog.switchPageWithError(state, errorCode);
    }

    /**
     * Null views are skipped, for example after onDestroy nulls the layouts.
     */
    public static void setViewVisibility(View container, int viewVisibility) {
        if (container != null) {
            container.setVisibility(viewVisibility);
        }
    }

    public static boolean setHasError(SignInDialogFragment dialog, boolean hasError) {
        dialog.hasError = hasError;
        return hasError;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void disableDisplayZoomControls(WebSettings settings) {
        // Callers invoke this only on Honeycomb or later.
        settings.setDisplayZoomControls(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings(WebSettings webSettings) {
        // JavaScript is enabled for the sign-in page. The WebView does not store passwords, and
        // zoom is off.
        webSettings.setSavePassword(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setMinimumFontSize(16);
        webSettings.setJavaScriptEnabled(true);

        // DisplayZoomControls requires at least honeycomb to disable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            disableDisplayZoomControls(webSettings);
        }
    }

    /**
     * Set status text without an error code.
     * @param textView Container TextView in status container
     * @param id String id
     */
    public final void setStatusText(TextView textView, int id) {
        setStatusTextWithCode(textView, id, null);
    }

    /**
     * Set status text with specified code. (suffix appended to main string, e.g. Error code: [CODE])
     * @param textView Container TextView in status container
     * @param id String id
     * @param errorCode Error code value
     */
    public final void setStatusTextWithCode(TextView textView, int id, Integer errorCode) {
        if (textView != null) {
            textView.setText(getString(id));
            if (errorCode != null) {
                // For example, a message "Load failed", a prefix "Error code: " and code 503 give
                // "Load failed (Error code: 503)".
                textView.append(" (" + getString(errorCodeStringRes) + errorCode + ")");
            }
        }
    }

    /**
     * Switches the page view layout (this is the single layout brain that controls
     * the overall layout transition).
     * @param state The enum status
     */
    public final void switchPage(PageState state) {
        // A null code means the status text gets no code suffix.
        switchPageWithError(state, null);
    }

    /**
     * Callers include the Timer thread and network callbacks, so every switch is posted to the
     * main thread.
     */
    public final void switchPageWithError(final PageState state, final Integer errorCode) {
        // Note: All page transition execution must be invoked in the main thread.
        App.runOnMainThread(new PageLayoutSwitcher(this, state, errorCode));
    }

    /**
     * Set a SignInListener to this dialog.
     * @param listener The listener of sign-in events.
     */
    public void setListener(SignInListener listener) {
        // A null listener is allowed. The notify methods skip it.
        this.listener = listener;
    }

    // The dialog state represents the current page status of sign-in.
    enum PageState {
        LOADING,        // When the sign-in page is loading (starts the timeout timer)
        LOAD_ERROR,     // When anything goes wrong for loading (shows retry)
        PAGE_LOADED,    // When WebView is loaded
        SIGNING,        // When the user credentials are entered and it's signing with CloudClient2
        SIGN_ERROR,     // When sign-in fails (shows retry with the error code)
        API_DEPRECATED  // When API is unsupported (shows a warning, no retry button)
    }
}
