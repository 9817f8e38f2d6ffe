package app.editor;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.StorePageActivity;

/**
 * Handles the result of a subscription-purchase flow launched from the
 * {@link StorePageActivity}. An {@link AsyncCallback} subclass that forwards
 * both success and failure outcomes to the store activity's subscribe-layout
 * refresh routine and clears its back-press block flag.
 */
public class StoreSubscriptionCallback extends AsyncCallback {
    public final StoreSubscriptionListener source;

    /**
     * Creates a callback linked to the listener that initiated the subscription
     * request, so both outcomes can reach the listener's activity.
     *
     * @param source The listener whose subscription flow this callback resolves.
     */
    public StoreSubscriptionCallback(StoreSubscriptionListener source) {
        this.source = source;
    }

    /**
     * Both outcomes do the same work: refresh the subscribe layout and lift the back-press block
     * that was set before the purchase dialog opened.
     */
    @Override
    public void onComplete(Object result) {
        StorePageActivity.updateSubscribeLayout(this.source.activity);
        this.source.activity.blockBackPress = false;
    }

    /**
     * Mirrors onComplete, so a failed purchase does not leave back navigation blocked.
     */
    @Override
    public void onError(Object error) {
        StorePageActivity.updateSubscribeLayout(this.source.activity);
        this.source.activity.blockBackPress = false;
    }
}
