/*
 * On click, asks the leave-app dialog to finish its host activity through finishHostActivity.
 */
package app.ui.dialog;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final LeaveAppDialog dialog;

    public ResetClickListener(LeaveAppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        LeaveAppDialog.finishHostActivity(dialog);
    }
}
