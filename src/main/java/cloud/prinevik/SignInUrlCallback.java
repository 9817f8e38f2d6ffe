/*
 * Handles the sign-in URL request made during LOADING. The URL is cached on the dialog and loaded
 * into the WebView on the main thread; a failure switches to an error page.
 */
package cloud.prinevik;

import app.cloud.api.CloudException;
import app.cloud.api.ErrorCode;
import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.App;

/**
 * The callback for CloudClient2#getSignInUrl() API call
 */
public class SignInUrlCallback extends AsyncCallback<String, CloudException> {
    public final SignInDialogFragment dialog;

    public SignInUrlCallback(SignInDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(String url) {
        // Complete and load sign-in url.
        SignInDialogFragment.setSignInUrl(dialog, url);
        // The URL is stored first so that LoadUrlRunnable, and any later retry, read it from the
        // dialog.
        App.runOnMainThread(new LoadUrlRunnable(this));
    }

    @Override
    public void onError(CloudException cloudException) {
        // LOAD_ERROR
        if (cloudException != null && cloudException.errorType == ErrorCode.API_UNSUPPORTED) {
            // API deprecated
            SignInDialogFragment.switchPageOf(dialog, SignInDialogFragment.PageState.API_DEPRECATED);
        } else {
            // A null exception yields a null code, so the retry text has no code suffix.
            SignInDialogFragment.switchPageWithErrorOf(
                    dialog,
                    SignInDialogFragment.PageState.LOAD_ERROR,
                    cloudException == null ? null : cloudException.errorType.getCode());
        }
    }
}
