/*
 * Forwards a click to the panel's selectTab with the clicked view's id, so one instance can serve
 * several tab views.
 */
package app.drive.ui;

import android.view.View;

public class SelectClickListener implements View.OnClickListener {

    public final LibraryPanel presenter;

    public SelectClickListener(LibraryPanel presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        this.presenter.selectTab(v.getId());
    }
}
