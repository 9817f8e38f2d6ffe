package app.editor.preview;

import com.torletro.powerdirector.widget.MovieView;

public class PopupCloseListener implements MovieView.SizeListener {
    public final TitleEditor titleEditor;

    public PopupCloseListener(final TitleEditor titleEditor) {
        this.titleEditor = titleEditor;
    }

    /**
     * Runs only while a title is pending. Rebuilds the pending update for the current view and
     * title, then rebinds any open dialog to the session.
     */
    @Override
    public void onChanged() {
        if (TitleEditor.getPendingTitle(this.titleEditor) != null) {
            TitleEditor.setPendingUpdate(this.titleEditor, this.titleEditor.new PendingUpdate(TitleEditor.getPendingView(this.titleEditor), TitleEditor.getPendingTitle(this.titleEditor)));
            if (TitleEditor.getCurrentEffect(this.titleEditor) != null) {
                TitleEditor.getCurrentEffect(this.titleEditor).withEditCallback(TitleEditor.getSession(this.titleEditor));
            }
        }
    }
}
