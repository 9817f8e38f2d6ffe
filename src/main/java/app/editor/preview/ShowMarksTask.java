/*
 * Main-thread runnable posted by MediaMarkView.showMarks. It makes the mark strip and both
 * time-code labels VISIBLE. Each view is null-checked separately, since any of the lookups may
 * have found nothing.
 */
package app.editor.preview;

import android.view.View;

public class ShowMarksTask implements Runnable {

    public final MediaMarkView owner;

    public ShowMarksTask(MediaMarkView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (MediaMarkView.getMarkView(owner) != null) {
            MediaMarkView.getMarkView(owner).setVisibility(View.VISIBLE);
        }
        if (MediaMarkView.getInTimeText(owner) != null) {
            MediaMarkView.getInTimeText(owner).setVisibility(View.VISIBLE);
        }
        if (MediaMarkView.getOutTimeText(owner) != null) {
            MediaMarkView.getOutTimeText(owner).setVisibility(View.VISIBLE);
        }
    }
}
