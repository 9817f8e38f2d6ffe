package app.editor;

import android.view.View;

/**
 * Set on the hidden refresh button so later clicks do nothing.
 */
public class NoOpClickListener implements View.OnClickListener {
    public final RefreshButtonState owner;

    public NoOpClickListener(RefreshButtonState owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
