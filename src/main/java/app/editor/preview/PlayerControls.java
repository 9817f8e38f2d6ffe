/*
 * Binds the editor's preview player views from an activity layout and keeps them in step with
 * playback: the movie view and its container, play switchers, seek bar, time label and a watermark
 * shown only without pro features. The constructor binds views first, since every later step
 * dereferences those fields. Times arrive through setDurationValue and setPosition, are divided by
 * 1000 for the seek bar, and reach the label through a shared Runnable run on the main thread.
 */
package app.editor.preview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.config.RemoteConfigHelper;
import app.editor.EventBus;
import app.iap.ProUtil;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

public class PlayerControls
{
	/**
	 * Registered by subscribeEvents in the constructor and unregistered by postUpgradeEvent, which
	 * onResume calls.
	 */
	public final EventBus.Subscriber upgradeEvent =
			new ControllerRefreshListener(this, EventBus.EventType.ACTION_UPGRADE_TO_FULL);
	/**
	 * One Runnable reused for every post; it reads the times when it runs, so several posts before
	 * it runs all show the latest values.
	 */
	public final Runnable timeUpdater = new TimeLabelUpdater(this);
	public MovieView movieView;
	public ViewGroup movieContainer;
	public ViewSwitcher playButton;
	public ViewSwitcher playPauseButton;

	public SeekBar seekBar;
	public ImageView watermark;
	public View watermarkLayout;
	public TextView timeLabel;

	/**
	 * Written by setters on the caller's thread and read by timeUpdater on the main thread;
	 * volatile makes each write visible there.
	 */
	public volatile long totalTime;
	public volatile long currentTime;

	public PlayerControls(Activity activity,
	               TextureView.SurfaceTextureListener stl,
	               View.OnClickListener ocl,
	               SeekBar.OnSeekBarChangeListener scl)
	{
		this.bindViews(activity);

		movieView.getTextureView().setSurfaceTextureListener(stl);

		this.notifySurfaceReady(stl);
		this.bindListeners(ocl, scl);
		this.subscribeEvents();
	}

	public static void hideWatermarkIfNeeded(PlayerControls controls)
	{
		controls.updateWatermarkVisibility();
	}

	public static long getCurrentTime(PlayerControls controls) {
		return controls.currentTime;
	}

	public static long getTotalTime(PlayerControls controls) {
		return controls.totalTime;
	}

	public static TextView getTimeLabel(PlayerControls controls) {
		return controls.timeLabel;
	}

	public void showPreview()
	{
		if(movieView != null)
		{
			if(movieView.getParent() == null)
			{
				movieContainer.addView(movieView);
			}
			movieView.resume();
		}
		this.updateWatermarkVisibility();
	}

	public void onResume()
	{
		this.postUpgradeEvent();
	}

	/**
	 * Removes upgradeEvent from the bus, so after onResume upgrade events no longer refresh the
	 * watermark.
	 */
	public final void postUpgradeEvent()
	{
		EventBus.unregister(this.upgradeEvent);
	}

	public final void postTimeUpdate()
	{
		App.runOnMainThread(this.timeUpdater);
	}

	public static void setControlsEnabled(PlayerControls controls, boolean enabled) {
		controls.applyControlsEnabled(enabled);
	}

	/**
	 * playButton may be absent from the layout and is skipped then; playPauseButton must exist,
	 * and both children of each switcher get the same state.
	 */
	public final void applyControlsEnabled(boolean enabled)
	{
		if(playButton != null)
		{
			playButton.getChildAt(0).setEnabled(enabled);
			playButton.getChildAt(1).setEnabled(enabled);
		}

		playPauseButton.getChildAt(0).setEnabled(enabled);
		playPauseButton.getChildAt(1).setEnabled(enabled);
	}

	public void releasePlayer()
	{
		// Pairs with showPreview: the view is paused and detached from the container captured in
		// bindViews, which showPreview adds it back to.
		if(movieView != null)
		{
			movieView.pause();
			if(movieView.getParent() != null)
			{
				movieContainer.removeView(movieView);
			}
		}
	}

	public final void bindViews(Activity activity)
	{
		movieView = (MovieView) activity.findViewById(R.id.movie_view);
		// Captured here so the movie view can later be removed from and re-added to this same
		// container.
		movieContainer = (ViewGroup) movieView.getParent();

		watermark = (ImageView) activity.findViewById(R.id.water_mark_image);
		String idString = RemoteConfigHelper.getString2("water_mark_img");
		// A missing or empty remote config value falls back to the bundled ic_water_mark_hd name.
		if(idString == null || idString.isEmpty())
		{
			idString = "ic_water_mark_hd";
		}

		int resId = TextFitUtil.getDrawableResId(idString);

		final Drawable drawable = App.getAppContext()
				.getResources()
				.getDrawable(resId);
		watermark.setImageDrawable(drawable);
		watermarkLayout = activity.findViewById(R.id.close_watermark_button_layout);
		timeLabel = (TextView) activity.findViewById(R.id.current_position);

		View layout = activity.findViewById(R.id.root_resized_screen);
		playButton = (ViewSwitcher) layout.findViewById(R.id.btn_play);
		playPauseButton = (ViewSwitcher) layout.findViewById(R.id.movie_play_pause);
		seekBar = (SeekBar) layout.findViewById(R.id.movie_seekbar);
	}

	public void setDurationValue(long duration)
	{
		this.totalTime = duration;
		// Integer division drops the remainder and the cast keeps only int range: a duration of
		// 90,500 gives a maximum of 90.
		this.seekBar.setMax((int) (this.totalTime / 1000L));
		this.postTimeUpdate();
	}

	public final void updateWatermarkVisibility()
	{
		int visibility = ProUtil.canUseProFeatures() ?
				View.GONE :
				View.VISIBLE;
		this.watermark.setVisibility(visibility);
		this.watermarkLayout.setVisibility(visibility);
	}

	public final void setDisplayedChild(boolean value)
	{
		// true shows child 0 of each switcher, false shows child 1.
		int ix = value ? 0 : 1;
		if(playButton != null) playButton.setDisplayedChild(ix);
		playPauseButton.setDisplayedChild(ix);
	}

	public void setPlaybackState(boolean value)
	{
		this.setDisplayedChild(value);
		this.setKeepScreenOn(value);
	}

	@Deprecated
	public void hideWatermark()
	{
		// Hides only the image; updateWatermarkVisibility also sets the close button layout.
		this.watermark.setVisibility(View.GONE);
	}

	public final void notifySurfaceReady(TextureView.SurfaceTextureListener stl)
	{
		TextureView tv = movieView.getTextureView();
		// The surface may already exist before the listener was attached
		if(tv != null && tv.isAvailable())
		{
			stl.onSurfaceTextureAvailable(
					tv.getSurfaceTexture(),
					tv.getWidth(), tv.getHeight());
		}
	}

	public final void bindListeners(View.OnClickListener ocl,
	                           SeekBar.OnSeekBarChangeListener scl)
	{
		this.bindClickListener(ocl);
		this.bindSeekListener(scl);
		this.postTimeUpdate();
		this.updateWatermarkVisibility();
	}

	public final void bindSeekListener(SeekBar.OnSeekBarChangeListener scl)
	{
		this.seekBar.setOnSeekBarChangeListener(scl);
	}

	public final void bindClickListener(View.OnClickListener listener)
	{
		if(playButton != null)
		{
			playButton.requestFocus();
			playButton.getChildAt(0).setOnClickListener(listener);
			playButton.getChildAt(1).setOnClickListener(listener);
		}
		this.playPauseButton.getChildAt(0).setOnClickListener(listener);
		this.playPauseButton.getChildAt(1).setOnClickListener(listener);
		// Both children share one listener, which must tell them apart by view; the switchers then
		// show child 1 with keep-screen-on off.
		this.setPlaybackState(false);
	}

	public final void subscribeEvents()
	{
		EventBus.register(this.upgradeEvent);
	}

	public final void setKeepScreenOn(boolean keepScreenOn)
	{
		if(playButton != null) playButton.setKeepScreenOn(keepScreenOn);
		playPauseButton.setKeepScreenOn(keepScreenOn);
	}

	public void setPosition(long pts)
	{
		this.currentTime = pts;
		// Same scale as the seek bar maximum: a position of 12,000 gives progress 12.
		seekBar.setProgress((int) (currentTime / 1000));
		postTimeUpdate();
	}

	public void setPlaying(boolean enabled)
	{
		// Posted to the main thread, so the buttons change after this returns.
		App.runOnMainThread(new SetControlsEnabledTask(this, enabled));
	}
}
