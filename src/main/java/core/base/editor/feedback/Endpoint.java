package core.base.editor.feedback;

import android.app.Activity;
import android.webkit.WebViewClient;

/** The FAQ page's WebViewClient: pages and the links in them open inside the page's WebView. */
public class Endpoint extends WebViewClient {
    public final Activity activity;

    public Endpoint(Activity activity) {
        this.activity = activity;
    }
}
