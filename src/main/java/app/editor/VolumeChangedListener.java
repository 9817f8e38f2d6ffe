/*
 * Fade dialog apply listener that passes only the chosen fade-in and fade-out flags to the
 * editor's applyFadeEffect.
 */
package app.editor;

import app.ui.dialog.FadeDialog;

import com.torletro.powerdirector.EditorActivity;

public class VolumeChangedListener implements FadeDialog.OnApplyListener {

    public final EditorActivity activity;

    public VolumeChangedListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApply(FadeDialog.FadeSettings settings) {
        EditorActivity.getEditor(activity).applyFadeEffect(settings.isFadeIn(), settings.isFadeOut());
    }
}
