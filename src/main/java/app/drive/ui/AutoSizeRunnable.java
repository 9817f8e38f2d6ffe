/*
 * Reads the label's text size when it runs. It then passes the size view, with an AutoSizeApplier
 * holding that size, to the owner's postTextWithAction.
 */
package app.drive.ui;

import android.widget.TextView;

public class AutoSizeRunnable implements Runnable {

    public final LibraryPanel owner;
    public final TextView labelView;
    public final TextView sizeView;


    public AutoSizeRunnable(final LibraryPanel owner, final TextView labelView, final TextView sizeView) {
        this.owner = owner;
        this.labelView = labelView;
        this.sizeView = sizeView;
    }

    @Override
    public void run () {
        final float size = labelView.getTextSize();
        owner.postTextWithAction(sizeView, new AutoSizeApplier(this, size));
    }
}
