/*
 * Decides which touches on the text edit dialog's root count as outside touches, and cleans up
 * when that dialog closes. It reaches the title editor and activity through the ShowDialogTask
 * that built the dialog, and reads the views' on-screen bounds fresh on every touch. On dismiss it
 * applies the pending view, clears the editor's current dialog and refreshes the preview panel.
 */
package app.editor.preview;

import android.view.MotionEvent;
import android.view.View;

import app.render.StorageUtils;
import app.ui.dialog.TextEditDialog;

public class OutsideTouchListener implements TextEditDialog.TouchDismissListener {
    public final ShowDialogTask dialogTask;

    public OutsideTouchListener(final ShowDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public boolean onRootTouch(final View view, final MotionEvent motionEvent) {
        final float rawX = motionEvent.getRawX();
        final float rawY = motionEvent.getRawY();
        // Shared by all three hit tests; each getLocationOnScreen call overwrites x and y.
        final int[] array = new int[2];
        this.dialogTask.task.titleEditor.movieView.getLocationOnScreen(array);
        // Bounds are half-open, so x equal to left plus width is outside. A hit inside the resize
        // view within the movie view returns the negation of StorageUtils.isEnabled and skips the
        // edit button test entirely.
        if (rawX >= array[0] && rawX < array[0] + this.dialogTask.task.titleEditor.movieView.getWidth() && rawY >= array[1] && rawY < array[1] + this.dialogTask.task.titleEditor.movieView.getHeight()) {
            this.dialogTask.task.titleEditor.resizeView.getLocationOnScreen(array);
            if (rawX >= array[0] && rawX < array[0] + this.dialogTask.task.titleEditor.resizeView.getWidth() && rawY >= array[1] && rawY < array[1] + this.dialogTask.task.titleEditor.resizeView.getHeight()) {
                return !StorageUtils.isEnabled();
            }
        }
        // Touches outside the edit button dismiss the dialog
        this.dialogTask.task.titleEditor.editButton.getLocationOnScreen(array);
        return !(rawX >= array[0]) || !(rawX < array[0] + this.dialogTask.task.titleEditor.editButton.getWidth()) || !(rawY >= array[1]) || !(rawY < array[1] + this.dialogTask.task.titleEditor.editButton.getHeight());
    }

    /**
     * Refreshes the pending view before dropping the dialog reference, then gives the activity its timeline touch back.
     */
    @Override
    public void onDismiss() {
        this.dialogTask.task.titleEditor.applyPendingView();
        this.dialogTask.task.titleEditor.currentEffect = (TextEditDialog) null;
        this.dialogTask.task.activity.refreshPreviewPanel();
    }
}
