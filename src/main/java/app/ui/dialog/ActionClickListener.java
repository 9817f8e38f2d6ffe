/*
 * Click handler that forwards every click on its view to the owning progress dialog's open-folder
 * action, passing along the tag it was built with.
 */
package app.ui.dialog;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final AdProgressDialog owner;
    public final String tag;

    public ActionClickListener(AdProgressDialog owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        AdProgressDialog.callOpenFolder(owner, tag);
    }
}
