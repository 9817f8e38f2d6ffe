/*
 * Ignores clicks; attaching it still makes a view clickable, so taps on that view are consumed.
 */
package app.ui.dialog;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public final LeaveAppDialog owner;

    public NoOpClickListener(LeaveAppDialog owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
    }
}
