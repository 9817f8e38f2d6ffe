/*
 * Runnable that ends the update on the pending view, clears the pending view and title, hides the
 * editor views, then runs an optional follow-up last.
 */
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

    @Override
    public void run() {
        // Must run before the next line, which nulls the view passed here.
        TitleEditor.notifyEndUpdate(this.titleEditor.pendingView, null);
        this.titleEditor.pendingView = (View) null;
        this.titleEditor.pendingTitle = (TextClip) null;
        this.titleEditor.hideViews();
        final Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }
}
