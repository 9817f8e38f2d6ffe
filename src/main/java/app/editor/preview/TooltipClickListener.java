package app.editor.preview;

import android.view.View;

public class TooltipClickListener implements View.OnClickListener {
    public final TitleEditor titleEditor;

    public TooltipClickListener(final TitleEditor titleEditor) {
        this.titleEditor = titleEditor;
    }

    /**
     * Ignored when the activity is gone or the toolbar is showing. Otherwise refreshes the layout
     * before opening the title style dialog for the pending title.
     */
    @Override
    public void onClick(View v) {
        if (this.titleEditor.activity != null) {
            if (this.titleEditor.activity.isToolbarShowing()) {
                return;
            }
            this.titleEditor.activity.refreshTimelineLayout();
            this.titleEditor.postTitleUpdate(this.titleEditor.pendingView, this.titleEditor.pendingTitle);
        }
    }
}
