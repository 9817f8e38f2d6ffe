/*
 * Opens the editor for the chosen clip through the handler's activity, passing null as the last
 * launch argument.
 */
package app.project.ui;

import com.torletro.powerdirector.project.SelectedProjectActivity;

public class SelectedProjectRunnable implements Runnable {
    public final ClipInfo clipInfo;
    public final SelectedProjectHandler handler;

    public SelectedProjectRunnable(SelectedProjectHandler handler, ClipInfo clipInfo) {
        this.handler = handler;
        this.clipInfo = clipInfo;
    }

    @Override
    public void run() {
        SelectedProjectActivity.launchEditor(this.handler.activity, this.clipInfo, null);
    }
}
