package app.editor.preview;

import android.view.View;

import app.timeline.TextClip;

public class ResetTrimTask implements Runnable {
    public final TitleEditor titleEditor;
    public final Runnable runnable;

    public ResetTrimTask(final TitleEditor titleEditor, final Runnable runnable) {
        this.titleEditor = titleEditor;
        this.runnable = runnable;
    }

    /**
     * Unbinds and clears the pending view and title before hiding, so the callback runs with
     * nothing pending. A null runnable is skipped.
     */
    @Override
    public void run() {
        TitleEditor.bindToView(TitleEditor.getPendingView(this.titleEditor), null);
        TitleEditor.setPendingView(this.titleEditor, (View) null);
        TitleEditor.setPendingTitle(this.titleEditor, (TextClip) null);
        TitleEditor.hideTitleView(this.titleEditor);
        final Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }
}
