/*
 * Receives the result of a native ad query for the project list and places the ad in the list. On
 * success it runs the optional callback, records the fill time and refresh counter, and fills the
 * shared NativeAdLayout. It then wraps the layout in the panel's ad container, inserts the
 * container at the computed index with an optional fade-in, logs a shown event, attaches an
 * AdClickHandler and starts the ad timer. On error it drops the failed head of the candidate queue
 * and asks the panel to query the next candidate; if none remain, it cancels the timer and runs
 * the callback. All view state lives in the panel and is read through its static accessors.
 */
package ad.projectlist;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.config.RemoteConfigHelper;
import app.iap.Analytics;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.Queue;

public class NativeAdLoadCallback implements NativeAdLayout.QueryCallback
{
	public final EmptyProjectAdPanel manager;
	public final Runnable callback;
	public final Activity activity;
	/**
	 * Together with the addOrUpdate argument, decides whether a newly inserted container appears
	 * at once or fades in.
	 */
	public final boolean noAnimation;
	public final String placement;
	public final boolean reloadOnClick;
	public final ManagedAd adSource;
	/**
	 * Queue of ManagedAd candidates whose head is the ad being tried. If it is null, an error ends
	 * the attempt without retry or callback.
	 */
	public final Queue candidates;
	/**
	 * Passed unchanged to the next candidate request.
	 */
	public final boolean retryOnFail;

	public NativeAdLoadCallback( EmptyProjectAdPanel panel, Runnable runnable, Activity activity, boolean noAnimation, String placement, boolean reloadOnClick,
								 ManagedAd adSource, Queue queue, boolean retryOnFail )
	{
		manager = panel;
		callback = runnable;
		this.activity = activity;
		this.noAnimation = noAnimation;
		this.placement = placement;
		this.reloadOnClick = reloadOnClick;
		this.adSource = adSource;
		candidates = queue;
		this.retryOnFail = retryOnFail;
	}

	@Override
	public void onSuccess( Object nativeAd, boolean addOrUpdate ) {

		// The callback runs before any view checks, so it fires even when the ad is not shown
		// afterwards.
		if( callback != null )
		{
			callback.run();
		}

		if( EmptyProjectAdPanel.getNativeAdLayout( manager ) != null )
		{
			EmptyProjectAdPanel.setLastFillTime( manager,
					EmptyProjectAdPanel.getNativeAdLayout(manager).getLastFillTime());
		}

		// Increase ad counter
		final NativeAdHolder nativeAdData = (NativeAdHolder) nativeAd;
		// The refresh counter grows only while an ad timer exists.
		if( EmptyProjectAdPanel.getAdTimer( manager ) != null )
		{
			EmptyProjectAdPanel.incrementAdCounter( manager );
		}

		// Add ad item
		int index = EmptyProjectAdPanel.callComputeAdIndex( manager );

		// ViewGroup.addView with an index past the child count throws, so the method returns when
		// the index is too large. For example, index 3 with 2 children returns here, while index 2
		// with 2 children appends at the end.
		if( EmptyProjectAdPanel.getNativeAdLayout( manager ) == null ||
				EmptyProjectAdPanel.getProjectsList(manager) == null ||
				EmptyProjectAdPanel.getProjectsList(manager).getChildCount() < index )
		{
			return;
		}

		// Update UI
		String ctaBtnType = RemoteConfigHelper.getString("ADs_project_list_native_ad_CTA_button_type");
		// The call-to-action button style comes from a remote config string.
		EmptyProjectAdPanel.getNativeAdLayout(manager).updateNativeAdView(activity, nativeAdData, ctaBtnType);

		// Only Facebook ads get the AdChoices badge pinned to the right edge; in the diamond style
		// it also gets a top and right margin from the t1dp dimension.
		if( nativeAdData.getType() == NativeAdHolder.AdType.FBNative ) {
			RelativeLayout.LayoutParams adChoicesParams = EmptyProjectAdPanel.getNativeAdLayout(manager).getAdChoicesLayoutParams();
			adChoicesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if ( EmptyProjectAdPanel.callIsDiamondStyle(manager) ) {
				int padding = (int) EmptyProjectAdPanel.getHost(manager).getResources().getDimension(R.dimen.t1dp);
				adChoicesParams.setMargins(0, padding, padding, 0);
			}
			EmptyProjectAdPanel.getNativeAdLayout(manager).setAdChoicesLayoutParams(adChoicesParams);
		}

		// Check if the container have been added to project list, so we don't need to add it again
		boolean isAdded = EmptyProjectAdPanel.getAdContainer(manager) != null &&
				EmptyProjectAdPanel.getAdContainer(manager).getParent() == EmptyProjectAdPanel.getProjectsList(manager);

		// Check the adContainer is been created or not, if not, create a new one
		if( EmptyProjectAdPanel.getAdContainer( manager ) == null )
		{
			// Inflated with the list as the parent but not attached, so it gets layout params from
			// the list while the later addView sets its position.
			EmptyProjectAdPanel.setAdContainer(manager, (RelativeLayout) App.getLayoutInflater().inflate(R.layout.layout_ad_container,
					EmptyProjectAdPanel.getProjectsList( manager ), false ));

			// Let the ad content draw outside the container bounds
			EmptyProjectAdPanel.getAdContainer(manager).setClipChildren( false );
			EmptyProjectAdPanel.getAdContainer(manager).setClipToPadding( false );
		}

		// Remove nativeAdLayout from previous parent
		ViewGroup prevParent = (ViewGroup) EmptyProjectAdPanel.getNativeAdLayout( manager ).getParent();

		// A view may have only one parent, and addView throws IllegalStateException for a child
		// that still has one.
		if( prevParent != null )
		{
			prevParent.removeView( EmptyProjectAdPanel.getNativeAdLayout(manager) );
		}

		// A container not yet in the list is inserted at the index; one already in the list stays
		// in place and is only refilled and faded in again.
		if( !isAdded )
		{
			// Add directly without fading in
			if( addOrUpdate && !noAnimation )
			{
				EmptyProjectAdPanel.getAdContainer( manager ).removeAllViews();
				EmptyProjectAdPanel.getAdContainer( manager ).addView( EmptyProjectAdPanel.getNativeAdLayout(manager) );
				EmptyProjectAdPanel.setAdContainer( manager, EmptyProjectAdPanel.getAdContainer(manager) );
				EmptyProjectAdPanel.getProjectsList( manager ).addView( EmptyProjectAdPanel.getAdContainer(manager), index );
			}
			else
			{
				// Alpha starts at 0 before insertion so that animate fades it up to fully visible.
				EmptyProjectAdPanel.getAdContainer( manager ).setAlpha( 0.0f );
				EmptyProjectAdPanel.getAdContainer( manager ).removeAllViews();
				EmptyProjectAdPanel.getAdContainer( manager ).addView( EmptyProjectAdPanel.getNativeAdLayout( manager) );
				EmptyProjectAdPanel.setAdContainer( manager, EmptyProjectAdPanel.getAdContainer( manager) );
				EmptyProjectAdPanel.getProjectsList( manager ).addView( EmptyProjectAdPanel.getAdContainer(manager), index );
				EmptyProjectAdPanel.getAdContainer( manager ).animate().alpha( 1.0f );
			}
		}
		else
		{
			EmptyProjectAdPanel.getAdContainer( manager ).setAlpha( 0.0f );
			EmptyProjectAdPanel.getAdContainer( manager ).removeAllViews();
			EmptyProjectAdPanel.getAdContainer( manager ).addView( EmptyProjectAdPanel.getNativeAdLayout(manager) );
			EmptyProjectAdPanel.getAdContainer( manager ).animate().alpha( 1.0f );
		}

		// Shown events use the same network split as clicks in AdClickHandler; other ad types log
		// nothing here.
		if( nativeAdData.getType() == NativeAdHolder.AdType.FBNative )
		{
			Analytics.logEvent( "NativeAd",
					"empty_showedAd",
					placement,
					"index_" + String.valueOf( index ),
					"refresh_" + EmptyProjectAdPanel.getAdCounter( manager ) );
		}
		else if( nativeAdData.getType() == NativeAdHolder.AdType.AdMobAppInstallNative ||
						nativeAdData.getType() == NativeAdHolder.AdType.AdMobContentNative )
		{
			Analytics.logEvent( "AdMob_NativeAd",
					"empty_showedAd",
					placement,
					"index_" + String.valueOf(index),
					"refresh_" + EmptyProjectAdPanel.getAdCounter( manager ) );
		}

		// The handler keeps this callback and the index, so click events report the same placement
		// and position as the shown event.
		nativeAdData.setListener( new AdClickHandler( this, index ) );
		manager.startAdTimer();
	}

	@Override
	public void onError( Error error )
	{
		Log.e(EmptyProjectAdPanel.getLogTag(), "updateNativeAdView fail :" + error.getLocalizedMessage()+" type: "+adSource +" ContinueFailCount = " +adSource.getContinueFailCount());

		if (candidates != null) {
			// The head is the candidate that just failed. For example, with a queue of [A, B], A
			// fails and is removed, B is peeked only for logging, and the panel is called again
			// with the shortened queue.
			candidates.poll();
			//Request next candidate ad.
			if( !candidates.isEmpty() ){
				ManagedAd nextAd = (ManagedAd)candidates.peek();
				Log.e(EmptyProjectAdPanel.getLogTag(), "request candidate nativeAd type: "+ nextAd);
				EmptyProjectAdPanel.callAddOrUpdateNativeAdView( manager, activity, candidates, true, retryOnFail, callback);
			}else {
				Log.d(EmptyProjectAdPanel.getLogTag(), "All nativeAds is request fail, cancelAdTimer");
				// Once every candidate has failed, the ad timer is cancelled and the callback
				// still runs, as it does on success.
				manager.cancelAdTimer();
				// All candidates request fail, trigger the callback
				if( callback != null )
				{
					callback.run();
				}
			}
		}
	}
}
