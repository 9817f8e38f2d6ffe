/*
 * Takes the account chosen at sign-in. It sets that account on the drive manager, then asks the
 * owning tabs' presenter to refresh.
 */
package app.library.ui;

import android.accounts.Account;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;

public class AccountLoginCallback implements SignInManager.AccountCallback
	{
		public final LibraryTabs owner;

		public AccountLoginCallback(LibraryTabs owner)
		{
			this.owner = owner;
		}

		@Override
		public void onAccount(Account account)
		{
			// A null account is ignored, so no account is set and no refresh happens.
			if (account != null)
			{
				DriveManager.getInstance().setAccount(account);
				LibraryTabs.getPresenter(owner).refresh();
			}
		}
	}
