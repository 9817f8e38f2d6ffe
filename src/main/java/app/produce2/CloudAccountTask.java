/*
 * Receives the outcome of a cloud account request and posts the UI work to the main thread. On
 * success the account name is shown. On a CloudException the name view and the sign-out button are
 * hidden instead.
 */
package app.produce2;

import app.cloud.api.CloudException;
import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.App;

public class CloudAccountTask extends AsyncCallback<Void, CloudException> {
    public final ProduceDialog owner;

    public CloudAccountTask(ProduceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Void param) {
        App.runOnMainThread(new SetAccountNameRunnable(this));
    }

    @Override
    public void onError(CloudException cloudException) {
        App.runOnMainThread(new HideAccountRunnable(this));
    }
}
