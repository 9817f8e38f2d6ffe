package app.editor;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.WaterMarkRelativeLayout;

import java.util.ArrayList;

import app.iap.AppLogger;
import app.timeline.TimelineEditor;

/**
 * Runs on the UI thread after a project loads. It installs the timeline, then either adds effects
 * now or schedules a reload when a preview exists.
 */
public class LoadProjectTask implements Runnable {
    public final ArrayList clips;
    public final LoadProjectCallback2 owner;
    public final TimelineEditor project;

    public LoadProjectTask(LoadProjectCallback2 owner, TimelineEditor project, ArrayList clips) {
        this.owner = owner;
        this.project = project;
        this.clips = clips;
    }

    @Override
    public void run() {
        // This only logs; loading continues whatever the length.
        if (20180703 < this.project.getLength()) {
            AppLogger.log("Try to load project with old application.");
        }
        if (EditorActivity.getEditor(this.owner.activity) != null) {
            // The timeline is replaced only for a null or empty clip list. The project name is set
            // in both cases, from the project's list entry: an imported file still holds the name
            // of the project it was backed up from (a copy is given its own name by Save as).
            this.project.setProjectName(this.owner.clipInfo.getName());
            if (this.clips == null || this.clips.isEmpty()) {
                this.owner.activity.updateTrackLayoutFor(this.project);
                EditorActivity.getEditor(this.owner.activity).setTimelineStateFrom(this.project);
            }
            this.owner.activity.setTitle(this.project.getProjectName());
        }
        if (EditorActivity.getMovieController(this.owner.activity) == null) {
            // Any exception is swallowed, so a failing dismiss also skips addEffects.
            try {
                this.owner.dialog.dismiss();
                this.owner.activity.showMissingClipsDialog(this.clips, this.project, true);
            } catch (Exception unused) {
            }
        } else {
            EditorActivity.postDelayed(this.owner.activity, new LoadProjectRetryTask(this), 150);
            WaterMarkRelativeLayout waterMarkRelativeLayout = this.owner.activity.findViewById(R.id.water_mark_preview_view);
            if (waterMarkRelativeLayout != null) {
                // Margins are scale times size, truncated, e.g. 0.05 × 1080 = 54. A negative
                // result leaves the margins unchanged.
                int rightMargin = (int) (this.project.getWaterMarkRightMargin() * waterMarkRelativeLayout.getWidth());
                int bottomMargin = (int) (this.project.getWaterMarkBottomMargin() * waterMarkRelativeLayout.getHeight());
                if (rightMargin >= 0 && bottomMargin >= 0) {
                    waterMarkRelativeLayout.setWatermarkMargins(rightMargin, bottomMargin);
                }
            }
        }
    }
}
