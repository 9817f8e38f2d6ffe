package app.core;

import android.view.View;

public class BlendingClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public BlendingClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Only records the click through trackAction. No panel opens here.
        EditorToolbarController.onMenuAction(owner, "click_blending_button");
    }
}
