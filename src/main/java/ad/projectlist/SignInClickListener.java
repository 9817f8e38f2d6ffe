package ad.projectlist;

import android.view.View;

import app.cloud.drive.upload.SignInManager;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class SignInClickListener implements View.OnClickListener
{
	public final EmptyProjectAdPanel manager;

	public SignInClickListener( EmptyProjectAdPanel panel )
	{
		manager = panel;
	}

	/**
	 * Offline clicks only show a toast. Online clicks sign out first, and SignInFlow starts
	 * sign-in once sign-out reports back.
	 */
	@Override
	public void onClick( View v )
	{
		// Check network connect
		if( !App.isNetworkAvailable() )
		{
			App.showShortToast( R.string.network_not_available );
			return;
		}
		// Sign out first, then sign in again once it has finished
		SignInManager.getInstance().signOut( new SignInFlow( this ) );
	}
}
