package app.editor.preview2;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.items.VideoItem;
import app.ui.dialog.ConfirmDialog;

/**
 * Closes the dialog, then starts converting the item, handing on the parent's callback.
 */
public class DismissAndApplyClickListener implements View.OnClickListener {
    public final ImportConversionHelper helper;
    public final ConfirmDialog dialog;
    public final VideoItem item;
    public final AsyncCallback callback;

    /**
     * @param helper The parent helper
     * @param dialog The dialog
     * @param item The target item
     * @param callback The callback of the parent
     */
    public DismissAndApplyClickListener(
            final ImportConversionHelper helper,
            final ConfirmDialog dialog,
            final VideoItem item,
            final AsyncCallback callback
    ) {
        this.helper = helper;
        this.dialog = dialog;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        ImportConversionHelper.convertWith(this.helper, this.item, this.callback);
    }
}
