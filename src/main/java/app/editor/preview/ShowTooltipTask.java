/*
 * Opens the text edit dialog for a clip, first setting up an editing session if the editor has
 * none. With no session, the dialog task is passed as the callback to postWithCallback for this
 * view and clip; with a session it runs at once. Any exception is logged under the editor's tag
 * and dropped.
 */
package app.editor.preview;

import android.util.Log;
import android.view.View;

import app.timeline.TextClip;

import com.torletro.powerdirector.EditorActivity;

public class ShowTooltipTask implements Runnable {
    public final TitleEditor titleEditor;
    public final EditorActivity activity;
    public final TextClip clip;
    public final View view;

    public ShowTooltipTask(final TitleEditor titleEditor, final EditorActivity activity, final TextClip clip, final View view) {
        this.titleEditor = titleEditor;
        this.activity = activity;
        this.clip = clip;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            final Runnable runnable = new ShowDialogTask(this);
            if (this.titleEditor.session == null) {
                this.titleEditor.postWithCallback(this.view, this.clip, runnable);
            }
            else {
                runnable.run();
            }
        }
        catch (Exception e) {
            Log.e(TitleEditor.TAG, e.toString());
        }
    }
}
