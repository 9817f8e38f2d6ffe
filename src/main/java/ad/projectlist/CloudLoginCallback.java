/*
 * Final step of the cloud sign-in chain started by SignInClickListener and SignInFlow. Once
 * SignInManager returns an account, it hands the account to DriveManager and opens
 * CloudProjectActivity for a result with request code 77779.
 */
package ad.projectlist;

import android.accounts.Account;
import android.content.Intent;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;
import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudLoginCallback implements SignInManager.AccountCallback
{
	public final SignInFlow step;

	public CloudLoginCallback( SignInFlow flow )
	{
		step = flow;
	}

	@Override
	public void onAccount( Account account )
	{
		// With a null account, nothing is set and no activity is opened.
		if( account != null )
		{
			DriveManager.getInstance().setAccount( account );
			EmptyProjectAdPanel.getHost( step.flow.manager )
					.startActivityForResult( new Intent( EmptyProjectAdPanel.getHost( step.flow.manager ), CloudProjectActivity.class ),
							77779 );
		}
	}
}
