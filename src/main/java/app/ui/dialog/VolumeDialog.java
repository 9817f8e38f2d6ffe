/*
 * Dialog for a clip's volume, mute state and fade-in and fade-out switches. onAttach takes a
 * VolumeController from the host activity. onCreateView sets up the window and, only when a
 * controller exists, fills every view from it and wires helper listener classes, which reach the
 * views and controller through the static accessors. A text label rides above the seek bar thumb
 * showing the current value, positioned by ThumbPositioner.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Locale;

public class VolumeDialog extends BaseOptionsDialog {
    public Switch fadeInSwitch;
    public Switch fadeOutSwitch;
    public String locale;
    public TextView mAudioMixingText;
    public ViewSwitcher muteSwitcher;
    public TextView thumbText;
    public VolumeController volumeController;
    public SeekBar volumeBar;
    /**
     * Holds no state, so one instance serves every thumb update.
     */
    public ThumbPositioner positioner = new ThumbPositioner();

    public interface VolumeController {
        long getDuration();

        void applyVolume(boolean muted, int volume, long fadeInUs, long fadeOutUs);

        boolean isFadeInEnabled();

        boolean isMuted();

        boolean isFadeOutEnabled();

        int getVolume();
    }

    public interface VolumeHost {
        VolumeController getVolumeController();
    }

    public static void updateThumbPosition(VolumeDialog dialog) {
        dialog.updateThumbPosition();
    }

    public static ViewSwitcher getMuteSwitcher(VolumeDialog dialog) {
        return dialog.muteSwitcher;
    }

    public static SeekBar getVolumeBar(VolumeDialog dialog) {
        return dialog.volumeBar;
    }

    public static TextView getThumbText(VolumeDialog dialog) {
        return dialog.thumbText;
    }

    public static void refreshMuteState(VolumeDialog dialog) {
        dialog.refreshMuteState();
    }

    public static boolean isMuted(VolumeDialog dialog) {
        return dialog.isMuted();
    }

    public static Switch getFadeInSwitch(VolumeDialog dialog) {
        return dialog.fadeInSwitch;
    }

    public static Switch getFadeOutSwitch(VolumeDialog dialog) {
        return dialog.fadeOutSwitch;
    }

    public static VolumeController getVolumeController(VolumeDialog dialog) {
        return dialog.volumeController;
    }

    public final boolean isMuted() {
        // Child 1 of the switcher is the view shown while muted. bindMuteButton and
        // refreshMuteState keep that mapping.
        return this.muteSwitcher.getDisplayedChild() == 1;
    }

    /**
     * Order matters: applyLocaleTextSize resizes the audio-mixing label and the fade switches,
     * which only bindAudioMixing and bindFadeSwitches look up.
     */
    public final void bindAllViews(View view) {
        if (this.volumeController == null) {
            return;
        }
        bindVolumeBar(view);
        bindMuteButton(view);
        bindAudioMixing(view);
        bindFadeSwitches(view);
        bindButtons(view);
        applyLocaleTextSize(view);
    }

    public final void updateThumbPosition() {
        // The label shows the raw progress, is centered over the thumb with alignment 0, and is
        // pinned to the top of its parent. Widths are read at call time, so before layout they can
        // be 0.
        this.thumbText.setText(String.valueOf(this.volumeBar.getProgress()));
        this.thumbText.setX(this.positioner.computeThumbX(this.volumeBar, this.thumbText, 0));
        this.thumbText.setY(0.0f);
    }

    public final void bindVolumeBar(View view) {
        this.thumbText = (TextView) view.findViewById(R.id.thumbTextView);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.volume_seekbar);
        this.volumeBar = seekBar;
        seekBar.setProgress(this.volumeController.getVolume());
        // An alpha of 0.4 dims the bar to mark it muted, matching refreshMuteState.
        this.volumeBar.setAlpha(this.volumeController.isMuted() ? 0.4f : 1.0f);
        this.volumeBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
    }

    public final void bindMuteButton(View view) {
        this.muteSwitcher = (ViewSwitcher) view.findViewById(R.id.mute_button_view_switcher);
        // Child 0 is the unmuted view, so its click mutes; child 1 is the muted view, so its click
        // unmutes.
        this.muteSwitcher.setDisplayedChild(this.volumeController.isMuted() ? 1 : 0);
        this.muteSwitcher.getChildAt(0).setOnClickListener(new MuteClickListener(this));
        this.muteSwitcher.getChildAt(1).setOnClickListener(new UnmuteClickListener(this));
    }

    public final void bindAudioMixing(View view) {
        TextView textView = (TextView) view.findViewById(R.id.audioMixingTextView);
        this.mAudioMixingText = textView;
        textView.setOnClickListener(new AudioMixingClickListener(this));
        // The label and the adjust button trigger the same audio-mixing action, each through its
        // own listener instance.
        view.findViewById(R.id.btn_adjust).setOnClickListener(new AudioMixingClickListener(this));
    }

    public final void bindFadeSwitches(View view) {
        this.fadeInSwitch = (Switch) view.findViewById(R.id.fadein_switch);
        this.fadeOutSwitch = (Switch) view.findViewById(R.id.fadeout_switch);
        // Fade options are hidden for short clips.
        if (this.volumeController.getDuration() < 4000000L) {
            this.fadeInSwitch.setVisibility(View.GONE);
            this.fadeOutSwitch.setVisibility(View.GONE);
            // Hidden switches are also unchecked, so a later isChecked read reports no fade
            // whatever the controller holds.
            this.fadeInSwitch.setChecked(false);
            this.fadeOutSwitch.setChecked(false);
            return;
        }
        this.fadeInSwitch.setVisibility(View.VISIBLE);
        this.fadeOutSwitch.setVisibility(View.VISIBLE);
        this.fadeInSwitch.setChecked(this.volumeController.isFadeInEnabled());
        this.fadeOutSwitch.setChecked(this.volumeController.isFadeOutEnabled());
    }

    public final void bindButtons(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener5(this));
        view.findViewById(R.id.apply).setOnClickListener(new ConfirmClickListener3(this));
    }

    public final void applyLocaleTextSize(View view) {
        String locale = Locale.getDefault().toString();
        this.locale = locale;
        // Only the exact locale string "pt_BR" matches; "pt" or "pt_PT" keep the default size.
        // The unit is pixels, matching getDimensionPixelSize.
        if (locale.equals("pt_BR")) {
            this.mAudioMixingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_edit_dialog_label_small_size));
            this.fadeInSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_edit_dialog_label_small_size));
            this.fadeOutSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_edit_dialog_label_small_size));
        }
    }

    public final void refreshMuteState() {
        // Toggles instead of syncing: when muted it shows child 0 at full alpha, otherwise child 1
        // at 0.4 alpha. Nothing here updates the controller.
        int child = !isMuted() ? 1 : 0;
        this.muteSwitcher.setDisplayedChild(child);
        this.volumeBar.setAlpha(child != 0 ? 0.4f : 1.0f);
    }

    public final void configureWindow() {
        // No-title must be requested before content is set, which is why
        // onCreateView calls this before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static class ThumbPositioner {
        public ThumbPositioner() {
        }

        public int thumbStart(SeekBar seekBar) {
            // Left end of the thumb's travel in parent coordinates: content start minus thumb
            // offset. With left 20, padding 16 and offset 8, it is 28.
            int contentLeft = seekBar.getLeft() + seekBar.getPaddingLeft();
            return contentLeft - seekBar.getThumbOffset();
        }

        public int thumbEnd(SeekBar seekBar) {
            // Right end of the travel, where the thumb's left edge sits at maximum progress:
            // content end plus offset minus thumb width. With right 300, padding 16, offset 8 and
            // width 32, it is 260.
            int right = seekBar.getRight();
            int paddingRight = seekBar.getPaddingRight();
            return ((right - paddingRight) + seekBar.getThumbOffset()) - seekBar.getThumb().getIntrinsicWidth();
        }

        public final float getThumbCenter(SeekBar seekBar) {
            int start = thumbStart(seekBar);
            // Linear interpolation between the two ends. With start=10, end=210, max=100 and progress 50
            // the result is 110. A max of 0 gives Infinity or NaN, because float division does not
            // throw.
            return start + (thumbEnd(seekBar) - start) * 1.0f / seekBar.getMax() * seekBar.getProgress();
        }

        public float computeThumbX(SeekBar seekBar, View view, int alignment) {
            float thumbCenter = getThumbCenter(seekBar);
            // Alignment 0 adds half of the thumb width minus the view width, 1 adds the whole
            // difference, and any other value returns the raw position. With a thumb width of 32
            // and a label width of 20, alignment 0 adds 6.
            float offset = seekBar.getThumb().getIntrinsicWidth() - view.getWidth();
            if (alignment == 0) {
                offset /= 2.0f;
            } else if (alignment != 1) {
                return thumbCenter;
            }
            return thumbCenter + offset;
        }
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement VolumeHost, otherwise the cast fails with a message
            // naming the activity.
            this.volumeController = ((VolumeHost) activity).getVolumeController();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + VolumeHost.class.getSimpleName());
        }
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();
        View view = inflater.inflate(R.layout.layout_volume, container, false);
        bindAllViews(view);
        return view;
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        // After detach, the static getVolumeController returns null to any listener class that
        // still runs.
        this.volumeController = null;
    }
}
