package app.ui.dialog;

import android.view.View;

public class MuteClickListener implements View.OnClickListener {

    private final VolumeDialog owner;

    MuteClickListener(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each click defers entirely to VolumeDialog.refreshMuteState for the owner.
        VolumeDialog.refreshMuteState(owner);
    }

}
