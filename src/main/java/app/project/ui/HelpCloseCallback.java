/*
 * Handles the result of the store page opened from the help screen's upgrade item. On completion,
 * if pro features are now usable, it hides the tapped view and calls
 * HelpsActivity.animateNativeAdIn; errors are ignored.
 */
package app.project.ui;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.iap.ProUtil;
import com.torletro.powerdirector.project.HelpsActivity;

public class HelpCloseCallback extends AsyncCallback {

    public final HelpItemClickListener parent;

    public HelpCloseCallback(HelpItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Object result) {
        // If the user still cannot use pro features, the item stays visible.
        if (ProUtil.canUseProFeatures()) {
            parent.view.setVisibility(View.INVISIBLE);
            HelpsActivity.animateNativeAdIn(parent.activity);
        }
    }

    @Override
    public void onError(Object result) {
    }
}
