package app.editor.preview;

import android.view.View;

public class TooltipClickListener implements View.OnClickListener {
    public final TitleEditor titleEditor;

    public TooltipClickListener(final TitleEditor titleEditor) {
        this.titleEditor = titleEditor;
    }

    /**
     * Ignored when the activity is gone or the toolbar is showing. Otherwise refreshes the layout
     * before entering edit mode.
     */
    @Override
    public void onClick(View v) {
        if (TitleEditor.getActivity(this.titleEditor) != null) {
            if (TitleEditor.getActivity(this.titleEditor).isToolbarShowing()) {
                return;
            }
            TitleEditor.getActivity(this.titleEditor).refreshTimelineLayout();
            TitleEditor.getActivity(this.titleEditor).setEditMode(true);
        }
    }
}
