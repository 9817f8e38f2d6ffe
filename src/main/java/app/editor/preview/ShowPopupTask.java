/*
 * Runnable that binds a view and title to the editor and, only if bindTitle returns true, posts a
 * title update through postTitleUpdate for the pending view and title as they stand after binding.
 */
package app.editor.preview;

import android.view.View;

import app.timeline.TextClip;

public class ShowPopupTask implements Runnable {
    public final TitleEditor titleEditor;
    public final View view;
    public final TextClip clip;
    public final boolean swap;

    public ShowPopupTask(final TitleEditor titleEditor, final View view, final TextClip clip, final boolean swap) {
        this.titleEditor = titleEditor;
        this.view = view;
        this.clip = clip;
        this.swap = swap;
    }

    @Override
    public void run() {
        if (!this.titleEditor.bindTitle(this.view, this.clip, this.swap)) {
            return;
        }
        this.titleEditor.postTitleUpdate(this.titleEditor.pendingView, this.titleEditor.pendingTitle);
    }
}
