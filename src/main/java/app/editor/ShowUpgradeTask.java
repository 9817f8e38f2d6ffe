/*
 * Defers the trial dialog: when run, it passes the owner, callback, text and force flag unchanged
 * to BaseActivity.showInterstitialTrialDialogOf, so the call can be queued and made later.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

public class ShowUpgradeTask implements Runnable {

    public final BaseActivity owner;
    public final AsyncCallback source;
    public final String text;
    public final boolean force;

    public ShowUpgradeTask(BaseActivity owner, AsyncCallback source, String text, boolean force) {
        this.owner = owner;
        this.source = source;
        this.text = text;
        this.force = force;
    }

    @Override
    public void run() {
        BaseActivity.showInterstitialTrialDialogOf(owner, source, text, force);
    }
}
