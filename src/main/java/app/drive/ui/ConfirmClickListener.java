/*
 * On click, calls finish on the panel's callback. A null callback makes the click a no-op instead
 * of throwing.
 */
package app.drive.ui;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final LibraryPanel owner;

    public ConfirmClickListener(final LibraryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback == null) {
            return;
        }
        owner.callback.finish();
    }
}
