/*
 * Main-thread runnable posted by MediaMarkView.hideMarks. It sets the mark strip and both
 * time-code labels to GONE, so they also stop taking layout space. Each view is null-checked on
 * its own because any of the lookups may have found nothing.
 */
package app.editor.preview;

import android.view.View;

public class HideMarksTask implements Runnable {

    public final MediaMarkView owner;

    public HideMarksTask(MediaMarkView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (MediaMarkView.getMarkView(owner) != null) {
            MediaMarkView.getMarkView(owner).setVisibility(View.GONE);
        }
        if (MediaMarkView.getInTimeText(owner) != null) {
            MediaMarkView.getInTimeText(owner).setVisibility(View.GONE);
        }
        if (MediaMarkView.getOutTimeText(owner) != null) {
            MediaMarkView.getOutTimeText(owner).setVisibility(View.GONE);
        }
    }
}
