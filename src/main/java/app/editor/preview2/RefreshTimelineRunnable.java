/*
 * Posted to the main thread by ShowPreviewCallback. Does nothing unless a clip view is found and
 * the player is ready.
 */
package app.editor.preview2;

import android.view.View;

import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Updates the editor according to the type of the clip shown by the found clip view.
 */
public class RefreshTimelineRunnable implements Runnable {
    public final ShowPreviewCallback task;

    public RefreshTimelineRunnable(ShowPreviewCallback task) {
        this.task = task;
    }

    public void run() {
        View clickTarget = task.session.findClipView();
        if (clickTarget != null && task.session.editorActivity.isPlayerReady()) {
            // The view's timeline_unit tag must hold a TrackClip, or this cast throws.
            MediaClip clip = ((TrackClip) clickTarget.getTag(R.id.timeline_unit)).getTimelineClip();
            // Special items reset the timeline; video clips post a null panel task, but only while
            // the timeline is showing; any other clip changes nothing.
            if (MediaTypeChecks.isSpecialItem(clip)) {
                task.session.editorActivity.resetTimeline();
            } else if (MediaTypeChecks.isClipVideo(clip) || MediaTypeChecks.hasVideoFlag(clip)) {
                if (task.session.editorActivity.isTimelineShowing()) {
                    task.session.editorActivity.postPanelTask(null);
                }
            }
        }
    }
}
