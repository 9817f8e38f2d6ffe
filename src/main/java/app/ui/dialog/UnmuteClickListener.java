/*
 * Handles clicks on a volume-dialog control by passing every click to
 * VolumeDialog.refreshMuteState, the same as MuteClickListener.
 */
package app.ui.dialog;

import android.view.View;

public class UnmuteClickListener implements View.OnClickListener
{

    public final VolumeDialog panel;

    public UnmuteClickListener(VolumeDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // Every click passes the panel to VolumeDialog.refreshMuteState.
        VolumeDialog.refreshMuteState(panel);
    }
}
