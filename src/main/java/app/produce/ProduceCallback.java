package app.produce;

import app.diagnostics.AsyncCallback;
import app.iap.ProUtil;

import com.torletro.powerdirector.produce.ProduceActivity;

/**
 * Forwards produce results to a delegate callback. On completion the native ad is hidden
 * when pro features can be used.
 */
public class ProduceCallback extends AsyncCallback {

    public final ProduceActivity activity;
    public final AsyncCallback delegate;

    public ProduceCallback(ProduceActivity activity, AsyncCallback delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onComplete(Object result) {
        // The ad is hidden before the delegate runs, and only when pro features are usable and a
        // layout exists.
        if (ProUtil.canUseProFeatures() && activity.nativeAdLayout!=null) {
            activity.animateNativeAdView();
        }
        // With no delegate, results and errors are dropped.
        if ( null!=delegate ) delegate.onComplete(result);
    }

    @Override
    public void onError(Object error) {
        if ( null!=delegate ) delegate.onError(error);
    }
}
