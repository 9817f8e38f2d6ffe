/*
 * Forwards a click to the panel's onTabClicked with the clicked view's id, so one instance can
 * serve several views.
 */
package app.drive.ui;

import android.view.View;

public class CommandClickListener implements View.OnClickListener {

    public final LibraryPanel presenter;

    public CommandClickListener(LibraryPanel presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onClick(View v) {
        this.presenter.onTabClicked(v.getId());
    }
}
