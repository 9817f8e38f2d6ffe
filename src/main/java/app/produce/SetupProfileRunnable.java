/*
 * Records the given panel as the host's current panel and turns off cancelling in the progress
 * dialog, which ShowResultRunnable turns back on after an error.
 */
package app.produce;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.produce.ProduceActivity;

public class SetupProfileRunnable implements Runnable {
    public final ProduceActivity.PanelActionListener owner;
    public final ProduceDialogBase format;

    public SetupProfileRunnable(ProduceActivity.PanelActionListener owner, ProduceDialogBase format) {
        this.owner = owner;
        this.format = format;
    }

    @Override
    public void run() {
        this.owner.host.currentPanel = format;
        this.owner.host.progressDialog.setCancelEnabled(false);
    }
}
