/*
 * Runnable that starts an effect-apply step for one clip region. It captures the label view, the
 * original clip and the region at construction, and when run it pushes a new EffectApplyStep built
 * from them.
 */
package app.editor;

import android.view.View;

import app.timeline.RoiSetting;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityPreviewRunnable implements Runnable {
    public final EditorActivity activity;
    public final View label;
    public final TrackClip originalClip;
    public final RoiSetting coordinates;

    public EditorActivityPreviewRunnable(EditorActivity activity, View label, TrackClip originalClip, RoiSetting coordinates) {
        this.activity = activity;
        this.label = label;
        this.originalClip = originalClip;
        this.coordinates = coordinates;
    }

    @Override
    public void run() {
        // When isTaskOfClass already reports an EffectApplyStep, nothing is pushed, so repeated
        // runs do not stack a second step.
        boolean applying = EditorActivity.isTaskOfClass(activity, EditorActivity.EffectApplyStep.class);
        if (!applying) {
            EditorActivity.pushTaskStep(activity, activity.new EffectApplyStep(label, originalClip, coordinates));
        }
    }
}
