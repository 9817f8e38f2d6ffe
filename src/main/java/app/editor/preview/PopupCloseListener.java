/*
 * Size listener for the movie view: when a title is pending, it builds a fresh TitleSession for
 * the pending view and title and hands it to any open text edit dialog as that dialog's edit
 * callback.
 */
package app.editor.preview;

import com.torletro.powerdirector.widget.MovieView;

public class PopupCloseListener implements MovieView.SizeListener {
    public final TitleEditor titleEditor;

    public PopupCloseListener(final TitleEditor titleEditor) {
        this.titleEditor = titleEditor;
    }

    @Override
    public void onChanged() {
        if (this.titleEditor.pendingTitle != null) {
            this.titleEditor.session = this.titleEditor.new TitleSession(this.titleEditor.pendingView, this.titleEditor.pendingTitle);
            if (this.titleEditor.currentEffect != null) {
                this.titleEditor.currentEffect.withEditCallback(this.titleEditor.session);
            }
        }
    }
}
