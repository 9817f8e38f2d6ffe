/*
 * Logs a click on the native ad shown in the project list and may start loading the next ad.
 * NativeAdLoadCallback attaches one of these to each ad it shows, along with the child index where
 * the ad was inserted. Each event can then report the placement, index and current refresh count.
 */
package ad.projectlist;

import android.os.Bundle;

import ad.facebook.NativeAdHolder;
import app.iap.Analytics;
import com.torletro.powerdirector.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdClickHandler implements NativeAdHolder.Listener
{
	/**
	 * Supplies the placement name, the reloadOnClick flag and the panel that holds the refresh
	 * counter and host activity.
	 */
	public final NativeAdLoadCallback owner;
	public final int index;

	public AdClickHandler( NativeAdLoadCallback owner, int index )
	{
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onTypeChanged( NativeAdHolder.AdType adType )
	{
		// Log ad to firebase
		Bundle params = new Bundle();
		params.putString("Placement", "ProjectList");
		// Only Facebook and the two AdMob types get a per-network event and an AdSource entry; any
		// other type still sends on_ad_click, with only the Placement set.
		if( adType == NativeAdHolder.AdType.FBNative )
		{
			params.putString("AdSource", "FB");
			Analytics.logEvent( "NativeAd",
					"empty_onclickAd",
					owner.placement,
					"index_" + String.valueOf( index ),
					"refresh_" + EmptyProjectAdPanel.getAdCounter( owner.manager ) );
		}
		else if( adType == NativeAdHolder.AdType.AdMobAppInstallNative || adType == NativeAdHolder.AdType.AdMobContentNative )
		{
			params.putString("AdSource", "AdMob");
			Analytics.logEvent("AdMob_NativeAd",
					"empty_onclickAd",
					owner.placement,
					"index_" + String.valueOf(index),
					"refresh_" + EmptyProjectAdPanel.getAdCounter(owner.manager));
		}
		FirebaseAnalytics.getInstance( EmptyProjectAdPanel.getHost(owner.manager) ).logEvent("on_ad_click", params);

		// Load the next ad after a click when online and enabled
		if( App.isNetworkAvailable() && owner.reloadOnClick )
		{
			// A reload needs both a network connection and a placement created with reloadOnClick
			// set.
			EmptyProjectAdPanel.callLoadNextAd( owner.manager );
		}
	}
}
