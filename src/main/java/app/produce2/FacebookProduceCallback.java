/*
 * Continuation that runs after the pre-produce step of a FacebookProduceDialog. Success and error
 * take the same path: if the dialog still has a callback, it logs an analytics event, closes the
 * dialog, and then asks the callback to start the export for that dialog.
 */
package app.produce2;

import app.diagnostics.AsyncCallback;
import app.iap.Analytics;
import app.produce.profile.ProduceProfile;

public class FacebookProduceCallback extends AsyncCallback<Void, Void>
{
    private final FacebookNextListener parent;

    public FacebookProduceCallback(FacebookNextListener parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete(Void result)
    {
        if (parent.dialog.callback != null) {
            reportProduce();
            parent.dialog.closeDialog();
            parent.dialog.callback.onExportRequested(parent.dialog);
        }
    }

    @Override
    public void onError(Void exception)
    {
        if (parent.dialog.callback != null) {
            reportProduce();
            parent.dialog.closeDialog();
            parent.dialog.callback.onExportRequested(parent.dialog);
        }
    }

    /**
     * The label comes from the selected profile's toString, or "UNKNOWN" when no profile is
     * chosen. A profile whose toString is P yields the event "produce_facebook_P" and the produce
     * count looked up for P.
     */
    private void reportProduce()
    {
        ProduceProfile profile = parent.dialog.getSelectedProfile();
        String resolution = profile == null ? "UNKNOWN" : profile.toString();
        Analytics.logEvent("Produce_type","produce_facebook",
                "produce_facebook_"+resolution, null, "produce_count:"+parent.dialog.getProduceCount(resolution));
    }
}
