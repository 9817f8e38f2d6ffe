package app.ui.dialog;

import android.view.View;

public class PanelClickListener implements View.OnClickListener
{

    public final VolumeDialog panel;

    public PanelClickListener(VolumeDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // Every click passes the panel to VolumeDialog.updateMuteState.
        VolumeDialog.refreshMuteState(panel);
    }
}
