/*
 * Runnable that replaces the editor's session with a new TitleSession for the given view and clip,
 * releasing the old one first, and makes the resize and preview views visible.
 */
package app.editor.preview;

import android.view.View;

import app.timeline.TextClip;

public class ShowViewTask implements Runnable {
    public final TitleEditor titleEditor;
    public final View view;
    public final TextClip clip;
    public final Runnable callback;

    public ShowViewTask(final TitleEditor titleEditor, final View view, final TextClip clip, final Runnable callback) {
        super();
        this.titleEditor = titleEditor;
        this.view = view;
        this.clip = clip;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.titleEditor.releaseSession();
        this.titleEditor.session = this.titleEditor.new TitleSession(this.view, this.clip);
        this.titleEditor.resizeView.setVisibility(View.VISIBLE);
        this.titleEditor.previewView.setVisibility(View.VISIBLE);
        // The callback runs last so that, for example, the dialog task passed by ShowTooltipTask
        // finds the new session already set.
        final Runnable callback = this.callback;
        if (callback != null) {
            callback.run();
        }
    }
}
