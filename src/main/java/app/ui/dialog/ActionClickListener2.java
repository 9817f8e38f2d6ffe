/*
 * Click listener that plays the demo video of the PreviewDialog it was built with, using that
 * dialog's static helper.
 */
package app.ui.dialog;

import android.view.View;

public class ActionClickListener2 implements View.OnClickListener
{

    public final PreviewDialog owner;

    public ActionClickListener2(PreviewDialog previewDialog) {
        owner = previewDialog;
    }

    @Override
    public void onClick(View view) {
        PreviewDialog.playDemoVideoOf(owner);
    }
}
