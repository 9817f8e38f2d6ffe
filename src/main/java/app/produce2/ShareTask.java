/*
 * Continues the share flow after the pre-produce step. Success and error are handled alike: log an
 * analytics event, record the production, and ask the callback to export. All of it is skipped
 * when the panel has no callback.
 */
package app.produce2;

import app.diagnostics.AsyncCallback;
import app.iap.Analytics;
import app.produce.profile.ProduceProfile;

public class ShareTask extends AsyncCallback<Void, Void> {
    public final ShareClickListener owner;

    public ShareTask(ShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Void param) {
        if (owner.panel.callback != null) {
            // The event is logged before recordProduction, so the count it reads is taken first.
            logShareEvent();
            owner.panel.recordProduction();
            owner.panel.callback.onExportRequested(owner.panel);
        }
    }

    @Override
    public void onError(Void param) {
        if (owner.panel.callback != null) {
            logShareEvent();
            owner.panel.recordProduction();
            owner.panel.callback.onExportRequested(owner.panel);
        }
    }

    public final void logShareEvent() {
        ProduceProfile profile = owner.panel.getSelectedProfile();
        // The event label is "produce_share_" plus the profile string, for example
        // "produce_share_UNKNOWN" when no profile is selected. The output-name argument is null
        // because this panel sets no file name.
        String profileString = profile == null ? "UNKNOWN" : profile.toString();
        String produceCountStr = "produce_count" + ":" + owner.panel.getProduceCount(profileString);
        Analytics.logEvent("Produce_type", "produce_share", "produce_share_" + profileString, null, produceCountStr);
    }
}
