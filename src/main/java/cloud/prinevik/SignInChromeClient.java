package cloud.prinevik;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.cloud.api.CloudClient2;

import com.torletro.powerdirector.App;

/**
 * WebChromeClient that intercepts the page title to detect a successful login.
 */
public class SignInChromeClient extends WebChromeClient {
    public final SignInDialogFragment fragment;

    public SignInChromeClient(SignInDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.v(SignInDialogFragment.getLogTag(), "onReceivedTitle: " + title);

        // Success is read from a title shaped "Login Success&value". Only the part after '&' goes
        // to authorize. Titles split into any other number of parts are ignored.
        String[] strArray = title.split("&");
        if (strArray.length > 0) {
            if ("Login Success".equals(strArray[0])) {
                // LOADED -> SIGNING
                if (strArray.length == 2) {
                    SignInDialogFragment.switchPageOf(fragment, SignInDialogFragment.PageState.SIGNING);
                    CloudClient2 client2 = CloudClient2.getInstance(App.getAppContext());
                    client2.authorize(strArray[1], new LoginCallback(this, client2));
                }
            }
        }
    }
}
