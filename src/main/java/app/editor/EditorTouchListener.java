/*
 * On each finger release, clears transient tasks if the editor is idle, and on a rapid click also
 * pops every task unless the preview task is on top. Every event then goes to the activity's
 * gesture detector.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.EditorActivity;

public class EditorTouchListener implements View.OnTouchListener {
    public final EditorActivity activity;

    public EditorTouchListener(EditorActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Cleanup needs ACTION_UP, no loading and no recording. A busy flag blocks it unless the
        // busy task is a DeferredEditAction.
        if (event.getAction() == MotionEvent.ACTION_UP && !EditorActivity.getLoadingFlag(activity) && !EditorActivity.isRecording(activity) && (!EditorActivity.getBusyFlag(activity) || EditorActivity.isTaskOfClass(activity, EditorActivity.DeferredEditAction.class))) {
            activity.clearTransientTasks();
            if (TextFitUtil.isRapidClick() && !activity.isPreviewTaskTop()) {
                activity.popAllTasks();
            }
        }
        return EditorActivity.getGestureDetector(activity).onTouchEvent(event);
    }
}
