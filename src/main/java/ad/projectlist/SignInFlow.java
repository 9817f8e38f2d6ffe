/*
 * Middle step of the cloud sign-in chain: when SignInManager finishes signing out, it starts a new
 * sign-in with CloudLoginCallback, whether or not the sign-out reported success.
 */
package ad.projectlist;

import app.cloud.drive.upload.SignInManager;

public class SignInFlow implements SignInManager.SignOutCallback
{
	public final SignInClickListener flow;

	public SignInFlow( SignInClickListener listener )
	{
		flow = listener;
	}

	@Override
	public void onResult(boolean result)
	{
		// Sign in to cloud drive
		SignInManager.getInstance().startSignIn( new CloudLoginCallback( this ) );
	}
}
