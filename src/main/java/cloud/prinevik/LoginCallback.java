/*
 * Receives the result of authorizing the value taken from the sign-in page title. On success it
 * tells the listener and closes the dialog; on failure it shows the retry page with the error
 * code. Both paths release the client.
 */
package cloud.prinevik;

import android.util.Log;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import app.diagnostics.AsyncCallback;

/**
 * The callback for the CloudClient2 sign-in operation call.
 * @see SignInChromeClient#onReceivedTitle(android.webkit.WebView, String)
 */
public class LoginCallback extends AsyncCallback<Void, CloudException> {
    public final SignInChromeClient chromeClient;
    public final CloudClient2 cloudManager;

    public LoginCallback(SignInChromeClient chromeClient, CloudClient2 cloudManager) {
        this.chromeClient = chromeClient;
        this.cloudManager = cloudManager;
    }

    @Override
    public void onComplete(Void arg) {
        // SIGNING -> Signed-in.
        Log.d(SignInDialogFragment.getLogTag(), "Log-in successfully: " + cloudManager.getCurrentUserId());
        // The listener is told before dismissing. The WebView is hidden in SIGNING, so the dismiss
        // handler skips its sign-in check.
        SignInDialogFragment.notifySignedInOf(chromeClient.fragment);
        cloudManager.release();
        chromeClient.fragment.dismiss();
    }

    /**
     * This goes through switchPageWithErrorOf, so the SIGN_ERROR layout is applied on the main
     * thread whatever thread calls this.
     */
    @Override
    public void onError(CloudException cloudException) {
        // Something wrong in sign-in operation.
        // SIGNING -> SIGN_ERROR
        SignInDialogFragment.switchPageWithErrorOf(
                chromeClient.fragment,
                SignInDialogFragment.PageState.SIGN_ERROR,
                cloudException.errorType.getCode());
        cloudManager.release();
    }
}
