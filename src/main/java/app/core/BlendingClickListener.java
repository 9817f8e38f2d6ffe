package app.core;

import android.view.View;

public class BlendingClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public BlendingClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // onMenuAction closes the menu, opens the blending panel (tryEditSelectedClip) and logs the click.
        EditorToolbarController.onMenuAction(owner, "click_blending_button");
    }
}
