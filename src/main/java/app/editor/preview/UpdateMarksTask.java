/*
 * Main-thread runnable posted by MediaMarkView.layoutClip. It applies the computed margins to the
 * clip strip and writes the in and out time codes, with each point divided by 1000 before
 * formatting. For example, an in point of 1,500,000 is formatted from 1500.
 */
package app.editor.preview;

import android.view.ViewGroup;

import app.diagnostics.StringUtils;

public class UpdateMarksTask implements Runnable {

    public final MediaMarkView owner;
    public final ViewGroup.MarginLayoutParams layoutParams;

    public UpdateMarksTask(MediaMarkView owner, ViewGroup.MarginLayoutParams layoutParams) {
        this.owner = owner;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        // Not null-checked: layoutClip posts this task only when clipView is present.
        MediaMarkView.getClipView(owner).setLayoutParams(layoutParams);
        if (MediaMarkView.getInTimeText(owner) != null) {
            // The points are read when the task runs, not when it was posted, so an updateMark in
            // between shows its newer value.
            MediaMarkView.getInTimeText(owner).setText(StringUtils.formatTimeCode(MediaMarkView.getInPoint(owner) / 1000L));
        }
        if (MediaMarkView.getOutTimeText(owner) != null) {
            MediaMarkView.getOutTimeText(owner).setText(StringUtils.formatTimeCode(MediaMarkView.getOutPoint(owner) / 1000L));
        }
    }
}
