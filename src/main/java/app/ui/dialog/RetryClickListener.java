package app.ui.dialog;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

    private final VolumeDialog owner;

    RetryClickListener(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each click defers entirely to VolumeDialog.updateMuteState for the owner.
        VolumeDialog.refreshMuteState(owner);
    }

}
