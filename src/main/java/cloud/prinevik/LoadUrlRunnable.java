package cloud.prinevik;

import android.util.Log;

/**
 * Runnable that loads a sign-in URL into WebView. (call in main thread)
 */
public class LoadUrlRunnable implements Runnable {
    public final SignInUrlCallback callback;

    public LoadUrlRunnable(SignInUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The URL can arrive after the fragment was removed. A detached fragment, or a WebView
        // nulled in onDestroy, means nothing is loaded.
        if(!callback.dialog.isAdded()) // dialog has been removed from FragmentManager
            return;
        if (SignInDialogFragment.getWebView(callback.dialog) != null) {
            Log.v(SignInDialogFragment.getLogTag(), "Get and assign the signInUrl to WebView");
            SignInDialogFragment.getWebView(callback.dialog).loadUrl(SignInDialogFragment.getSignInUrl(callback.dialog));
        }
    }
}
