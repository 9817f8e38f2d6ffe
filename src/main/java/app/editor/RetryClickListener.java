package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class RetryClickListener implements View.OnClickListener {
    public final RefreshButtonState owner;

    public RetryClickListener(RefreshButtonState owner) {
        this.owner = owner;
    }

    /**
     * Retry action for the refresh button wired in RefreshButtonState.start. A click does nothing
     * while the activity has no library panel; otherwise the
     * current library page reloads.
     */
    @Override
    public void onClick(View v) {
        if (EditorActivity.getLibraryPanel(owner.owner.activity) != null) {
            EditorActivity.getLibraryPanel(owner.owner.activity).refreshCurrent();
        }
    }
}
