/*
 * Handles the account chosen after a cloud sign-in request. A non-null account is stored in
 * DriveManager and then the cloud project screen is launched from the panel's activity.
 */
package ad.projectlist;

import android.accounts.Account;
import android.content.Intent;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class AccountSelectedListener implements SignInManager.AccountCallback {
    public final CloudLoginCallback2 owner;

    public AccountSelectedListener(CloudLoginCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAccount(Account account) {
        // A null account stops the flow here, so no account is stored and no screen opens.
        if (account != null) {
            DriveManager.getInstance().setAccount(account);
            // The request code 77779 is what the activity's result handler receives when
            // CloudProjectActivity returns.
            ProjectListPanel.getPanelActivity(owner.owner.panel).startActivityForResult(new Intent(
                    ProjectListPanel.getPanelActivity(owner.owner.panel), CloudProjectActivity.class), 77779);
        }
    }
}
