/*
 * Runs a speed-editing session for one timeline clip. startSpeed copies the clip's SpeedConfig,
 * builds a ladder of speed choices scaled by the clip's frame rate, swaps the left panel for the
 * speed panel and adds a SpeedControlFragment. Seek bar moves and fragment calls map an index to a
 * SpeedOption, show its label, warn about low frame rates and may reset mute once. Ease and mute
 * toggles go through fragmentListener and notify the SpeedListener. stopSpeed removes the
 * fragment, reports the final setting and mute state, then resetState clears the session.
 */
package app.editor.preview2;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.iap.MediaFiles;
import app.timeline.Clip;
import app.timeline.SpeedConfig;
import app.timeline.TrackClip;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.TextFader;
import app.iap.ToastCompat;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.VerticalSeekBar;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SpeedPanel
{

    public interface SpeedListener
    {
        void onSpeedChanged(SpeedConfig setting);

        void onSpeedFinished(SpeedConfig setting, boolean muted);
    }

    public final WeakReference<EditorActivity> activityRef;

    /**
     * Locale.US with pattern ###.### prints at most three decimals with a dot, so 29.97 prints as
     * 29.97 and 30.0 as 30.
     */
    public final DecimalFormat speedFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

    public final TextFader toastView;
    public final View controlPanelLeft;
    public final View speedPanelView;
    public final View backButton;
    public final VerticalSeekBar speedSeekBar;

    public SpeedControlFragment speedFragment = null;
    public SpeedListener listener;

    /**
     * Rebuilt by each loadSpeedOptions and cleared by resetState; a seek bar position is an index
     * into it.
     */
    public ArrayList<SpeedOption> speedOptions = new ArrayList<SpeedOption>();

    /**
     * Frame rate of the clip's source file, used to derive each option's fps and shown in the
     * low-fps warning.
     */
    public double currentFps = 0;
    public int currentIndex = 0;
    /**
     * Red while the selected option is below the fps threshold, otherwise white; it is compared
     * before being updated, so the warning toast appears only on entering red.
     */
    public int warningColor = Color.WHITE;

    public TrackClip clip;
    public SpeedConfig speedSetting;

    public boolean active = false;
    /**
     * While true, the first move to a speed other than 1 asks the fragment to reset mute;
     * restoreSpeed then clears it. startSpeed clears it up front for a muted clip or one not at
     * speed 1.
     */
    public boolean needsRestore = true;

    /**
     * Finds the shared left panel and toast under root_resized_screen, and the back button and
     * seek bar inside the speed panel, then binds their listeners.
     */
    public SpeedPanel(EditorActivity activity)
    {
        speedFormat.applyPattern("###.###");
        this.activityRef = new WeakReference<EditorActivity>(activity);
        View rootContainer = activity.findViewById(R.id.root_resized_screen);

        this.controlPanelLeft = rootContainer.findViewById(R.id.editor_control_panel_left);
        this.speedPanelView = rootContainer.findViewById(R.id.editor_speed_control_panel);
        this.backButton = speedPanelView.findViewById(R.id.session_btn_back);

        this.speedSeekBar = (VerticalSeekBar) speedPanelView.findViewById(R.id.session_speed_seek_bar);
        this.toastView = new TextFader((TextView) rootContainer.findViewById(R.id.preview_toast_text_hud));

        bindButtons();
    }

    // Static accessors

    public static WeakReference<EditorActivity> getActivityRef(SpeedPanel panel)
    {
        return panel.activityRef;
    }

    public static int getCurrentIndex(SpeedPanel panel)
    {
        return panel.currentIndex;
    }

    public static SpeedOption getOptionAtIndexOf(SpeedPanel panel, int index)
    {
        return panel.getOptionAtIndex(index);
    }

    public static void notifyListenerOf(SpeedPanel panel)
    {
        panel.notifyListener();
    }

    public static TextFader getToastView(SpeedPanel panel)
    {
        return panel.toastView;
    }

    public static TrackClip getClip(SpeedPanel panel)
    {
        return panel.clip;
    }

    public static int setCurrentIndex(SpeedPanel panel, int index)
    {
        panel.currentIndex = index;
        return index;
    }

    public static void onSeekChangedOf(SpeedPanel panel, int progress)
    {
        panel.onSeekChanged(progress);
    }

    public static SpeedConfig getSpeedSetting(SpeedPanel panel)
    {
        return panel.speedSetting;
    }

    /**
     * Needs clip and speedSetting already set. It fills the list, sizes the seek bar to it and
     * moves the bar to the option nearest the current speed.
     */
    public final void loadSpeedOptions()
    {
        Clip theClip = (Clip) clip.getTimelineClip();
        // Read per session, so each option's fps reflects this clip's source.
        currentFps = MediaFiles.getFrameRate(theClip.getPath());
        speedOptions.clear();


        // Options are inserted at the front, so the list ends up in ascending order
        speedOptions.add (0, new SpeedOption("8x", 8f, (float) currentFps) );
        speedOptions.add (0, new SpeedOption("4x", 4f, (float) currentFps) );
        speedOptions.add (0, new SpeedOption("4x", 4f, (float) currentFps) );
        speedOptions.add (0, new SpeedOption("2x", 2f, (float) currentFps) );
        speedOptions.add (0, new SpeedOption("2x", 2f, (float) currentFps) );

        // In hundredths: the loop below yields 1.95 down to 0.25 in steps of 0.05, which is 35
        // options. With the five fixed options above and 0.125 at the front, that makes 41 entries
        // and a seek bar max of 40.
        int maxSpeed = 195;
        int minSpeed = 25;

        // Speeds from 0.25x to 1.95x in steps of 0.05
        for (int i=maxSpeed; i>=minSpeed; i-=5)
        {
            double value = i / 100.0;
            // The label uses two decimals, so 50 gives "0.50x".
            speedOptions.add(0, new SpeedOption(String.format("%.2fx", value), value, (float) currentFps));
        }

        speedOptions.add(0, new SpeedOption("0.125x", 0.125, (float) currentFps));

        // Prepare seek bar

        speedSeekBar.setMax(speedOptions.size() - 1);
        // For a clip at speed 1, this finds the 1.00x option at index 16 (0.125 at 0, 0.25 at 1,
        // then one step per 0.05).
        int speedIndex = findIndexForSpeed(speedSetting.getSpeed());
        speedSeekBar.setProgress(speedIndex);
        // Called directly so the toast shows the starting option even though the listener may not
        // fire for a programmatic setProgress.
        onSeekChanged(speedIndex);
    }

    public final void bindButtons()
    {
        backButton.setOnClickListener(new EditorRefreshClickListener(this));

        speedSeekBar.setOnSeekBarChangeListener(new TrackSeekBarListener(this));
    }

    /**
     * Hides the toast and clears per-session data. needsRestore goes back to true for the next
     * session.
     */
    public final void resetState()
    {
        toastView.animateVisibility(false);
        clip = null;
        speedSetting = null;
        listener = null;
        speedOptions.clear();
        currentIndex = 0;
        currentFps = 0;
        needsRestore = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public void startSpeed(TrackClip clip, SpeedListener callback)
    {
        // Set before the activity check, so the flag is raised even when the method returns early.
        active = true;
        Activity activity = activityRef.get();

        if (activity == null)
        {
            return;
        }

        this.clip = clip;
        this.listener = callback;

        Clip theClip = (Clip) clip.getTimelineClip();
        SpeedConfig speed = theClip.getSpeedControl();
        // Works on a copy, or on a new default setting, so the clip's own SpeedConfig is not
        // changed during the session.
        if (speed == null)
        {
            speedSetting = new SpeedConfig();
        }
        else
        {
            speedSetting = speed.copy();
        }

        if (clip.isMute() || speedSetting.getSpeed() != 1d)
        {
            needsRestore = false;
        }

        toastView.setPinned(false);
        // Must follow the assignments above, because it reads both clip and speedSetting.
        loadSpeedOptions();

        // Set UI

        controlPanelLeft.setVisibility(View.GONE);
        speedPanelView.setVisibility(View.VISIBLE);

        speedFragment = new SpeedControlFragment();
        FragmentManager fmgr = activity.getFragmentManager();
        FragmentTransaction ft = fmgr.beginTransaction();
        ft.setCustomAnimations(R.animator.panel_slide_in, R.animator.panel_slide_out);
        // commitAllowingStateLoss allows this after the activity has saved its state, at the risk
        // of the change being lost on restore.
        ft.add(android.R.id.content, speedFragment, SpeedControlFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Acts once per session at most: it asks the fragment to reset mute and then clears the flag.
     */
    public final void restoreSpeed()
    {
        if (speedFragment != null && needsRestore)
        {
            needsRestore = false;
            speedFragment.resetMute();
        }
    }

    public void stopSpeed()
    {
        active = false;
        Activity activity = activityRef.get();

        if (activity == null)
        {
            return;
        }

        controlPanelLeft.setVisibility(View.VISIBLE);
        speedPanelView.setVisibility(View.GONE);

        FragmentManager fmgr = activity.getFragmentManager();
        FragmentTransaction ft = fmgr.beginTransaction();
        ft.setCustomAnimations(R.animator.panel_slide_in, R.animator.panel_slide_out);
        // Removes the fragment added by startSpeed.
        ft.remove(speedFragment);
        ft.commitAllowingStateLoss();

        speedFragment = null;

        if (listener != null)
        {
            // Runs before resetState, which sets clip, speedSetting and listener to null.
            listener.onSpeedFinished(speedSetting, clip.isMute());
        }

        resetState();
    }

    /**
     * Bridge for SpeedControlFragment. The setters write straight into speedSetting or clip and
     * need a session to be running, while the getters return false when there is none.
     */
    public final SpeedControlFragment.SpeedControlCallback fragmentListener = new SpeedControlFragment.SpeedControlCallback()
    {
        @Override
        public void setEaseInEnabled(boolean enabled)
        {
            speedSetting.setEaseIn(enabled);
            notifyListener();
        }

        @Override
        public boolean isEaseInEnabled()
        {
            return speedSetting != null && speedSetting.isEaseIn();
        }

        @Override
        public void setEaseOutEnabled(boolean enabled)
        {
            speedSetting.setEaseOut(enabled);
            notifyListener();
        }

        @Override
        public boolean isEaseOutEnabled()
        {
            return speedSetting != null && speedSetting.isEaseOut();
        }

        @Override
        public void setMuteEnabled(boolean enabled)
        {
            clip.setMute(enabled);
            notifyListener();
        }

        @Override
        public boolean isMuteEnabled()
        {
            return clip != null && clip.isMute();
        }

        // Same steps as onSeekChanged: ignored outside a session, shows the option and, for an
        // invalid index or any speed other than 1, calls restoreSpeed.
        public void applySpeedIndex(int index)
        {
            if (!active)
            {
                return;
            }

            SpeedOption option = getOptionAtIndex(index);
            applyOption(option);

            if (option == null)
            {
                restoreSpeed();
            }
            else if (option.speed != 1d)
            {
                restoreSpeed();
            }
        }

        public void notifyListener()
        {
            // Qualified with SpeedPanel.this so it calls the panel's method rather than recursing
            // into this one.
            SpeedPanel.this.notifyListener();
        }
    };

    /**
     * Sends the current setting to the listener; with no listener, as after resetState, it does
     * nothing.
     */
    public final void notifyListener()
    {
        if (listener != null)
        {
            listener.onSpeedChanged(speedSetting);
        }
    }

    /**
     * Shows the chosen option in the toast; an index outside the list is shown as N/A and also
     * triggers restoreSpeed.
     */
    public final void onSeekChanged(int progress)
    {
        if (!active)
        {
            return;
        }

        SpeedOption option = getOptionAtIndex(progress);
        applyOption(option);

        if (option == null)
        {
            restoreSpeed();
        }
        else if (option.speed != 1d)
        {
            restoreSpeed();
        }
    }

    public final void showLowFpsWarning()
    {
        Activity activity = activityRef.get();

        if (activity==null)
        {
            return;
        }

        // The source frame rate, not the option's, is inserted into the warning text.
        String fps = speedFormat.format(currentFps);
        String warning = activity.getString(R.string.sc_speed_adjust_fps_low, fps);
        ToastCompat.showToast(activity, warning, Toast.LENGTH_SHORT);
    }

    /**
     * Returns the first option within 2 percent of speed. Otherwise it returns the index of the
     * 1.00x option. For speed 0.99, 0.95 is 4.04 percent away and 1.00 is 1.01 percent away, so
     * 1.00 is chosen; for speed 3, no option is close and the 1.00x index is returned.
     */
    public final int findIndexForSpeed(double speed)
    {
        final double binding = 2.0;

        int index = 0;

        for (int i = 0; i < speedOptions.size(); i++)
        {
            SpeedOption option = speedOptions.get(i);

            double diff = option.speed - speed;
            // The difference is taken relative to the requested speed, not to the option's speed.
            double percent = (diff * 100) / speed;
            percent = Math.abs(percent);

            if (percent < binding)
            {
                return i;
            }

            // Otherwise use normal speed as index.
            if (option.speed == 1d)
            {
                index = i;
            }
        }

        return index;
    }

    public final SpeedOption getOptionAtIndex(int index)
    {
        // An out-of-range index yields null rather than throwing, and callers treat that as N/A.
        return (index >= 0 && index < speedOptions.size() ? speedOptions.get(index) : null);
    }

    public final void applyOption(SpeedOption option)
    {
        if (option != null)
        {
            toastView.setText(option.label);

            // The option's fps is speed times source fps: a 30 fps clip at 0.50x gives 15, which
            // triggers the warning, while 0.55x gives 16.5, which does not.
            if (option.fps <= 15 && option.speed < 1d)
            {
                if (warningColor != Color.RED)
                {
                    showLowFpsWarning();
                }
                warningColor = Color.RED;
            }
            else
            {
                warningColor = Color.WHITE;
            }

            toastView.setTextColor(warningColor);
        }
        else
        {
            toastView.setText("N/A");
            toastView.setTextColor(Color.RED);
        }

        // Shown on every call, so each seek step refreshes the toast.
        toastView.show();
    }

    /**
     * One choice on the speed seek bar: its label, its speed multiplier and the frame rate it
     * leaves the clip with.
     */
    static class SpeedOption
    {
        public final String label;
        public final double speed;
        public final double fps;

        public SpeedOption(String label, double speed, float fps)
        {
            this.label = label;
            this.speed = speed;
            // Stored as the effective rate, so a 2x option on a 30 fps source holds 60.
            this.fps = speed * fps;
        }
    }
}
