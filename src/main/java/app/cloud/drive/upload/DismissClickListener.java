/*
 * Dismisses the alert dialog given at construction whenever the view this listener is attached to
 * is clicked, so a button can close its own dialog.
 */
package app.cloud.drive.upload;

import android.app.AlertDialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final DriveManager manager;
    public final AlertDialog alert;

    public DismissClickListener(DriveManager driveManager, AlertDialog alertDialog) {
        this.manager = driveManager;
        this.alert = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.alert.dismiss();
    }
}
