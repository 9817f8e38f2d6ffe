/*
 * Builds a dialog for editing transition options: a seek bar picks the duration, and up to four
 * switches choose whether to apply it to all transitions, photos, PIPs or as default. Callers set
 * it up through chained setters before the view is created, because onCreateView reads those
 * fields once through initViews and setupApplyAllCheck. Edits go into the dialog's own
 * TransitionOptions copy. The apply button runs saveOptions, which fills that copy from the
 * controls and hands it to the ApplyListener. Durations are in microseconds throughout.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.iap.TextFitUtil;
import app.network.LocaleUtils;
import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

public class TransitionOptionsDialog extends BaseOptionsDialog {
    public static final String TAG = "Ce";
    /**
     * Starts as a fresh TransitionOptions with the stored duration; setOptions replaces it with a
     * copy.
     */
    public TransitionOptions options = new TransitionOptions();
    public Switch transitionsCheck;
    public Switch photosCheck;
    public Switch pipsCheck;
    public Switch defaultCheck;
    public ApplyListener applyListener;
    /**
     * Read from resources when the dialog object is built, so App's context must exist by then.
     */
    public String title = App.getAppContext().getString(R.string.transition_duration);
    public SeekBar durationSeekBar;
    public TextView durationText;
    public TextView thumbText;
    public boolean showTransitionsCheck = true;
    public boolean showPhotosCheck = false;
    public boolean showPipsCheck = false;
    public boolean showDefaultCheck = false;
    public View rootView;
    public long minDuration = 100_000l; // 0.1s
    public long maxDuration = 3_900_000l; // 3.9s
    /**
     * One seek bar step per 0.1 s: setMaxDuration recomputes this as maxDuration*10/1,000,000, so
     * 3,900,000 gives 39.
     */
    public int maxProgress = 39;
    public int progress = maxProgress;
    /**
     * When true, onResume hides the dialog window; set by setupApplyAllCheck for some locales or
     * through setHideDialog.
     */
    public boolean hideDialog = false;

    public interface ApplyListener {
        void onApply(TransitionOptions options);
    }

    /**
     * Plain value holder; with only primitive fields, the shallow Object.clone gives a fully
     * independent copy.
     */
    public static class TransitionOptions implements Cloneable {
        /**
         * Each new instance reads the stored transition duration, falling back to 2,000,000
         * microseconds.
         */
        public long duration = SettingsStore.getTransitionDurationMs(App.getAppContext(), 2000000L);
        public boolean applyAllTransitions = false;
        public boolean applyAllPhotos = false;
        public boolean applyAllPips = false;
        public boolean applyAsDefault = false;

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public boolean isApplyAsDefault() {
            return applyAsDefault;
        }

        public void setApplyAsDefault(boolean applyAsDefault) {
            this.applyAsDefault = applyAsDefault;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public boolean isApplyAllPips() {
            return applyAllPips;
        }

        public void setApplyAllPips(boolean applyAllPips) {
            this.applyAllPips = applyAllPips;
        }

        public boolean isApplyAllPhotos() {
            return applyAllPhotos;
        }

        public void setApplyAllPhotos(boolean applyAllPhotos) {
            this.applyAllPhotos = applyAllPhotos;
        }

        public boolean isApplyAllTransitions() {
            return applyAllTransitions;
        }

        public void setApplyAllTransitions(boolean applyAllTransitions) {
            this.applyAllTransitions = applyAllTransitions;
        }
    }

    public TransitionOptionsDialog setShowTransitionsCheck(boolean enabled) {
        showTransitionsCheck = enabled;
        return this;
    }

    public TransitionOptionsDialog setShowPhotosCheck(boolean enabled) {
        showPhotosCheck = enabled;
        return this;
    }

    public TransitionOptionsDialog setShowPipsCheck(boolean enabled) {
        showPipsCheck = enabled;
        return this;
    }

    public TransitionOptionsDialog setShowDefaultCheck(boolean enabled) {
        showDefaultCheck = enabled;
        return this;
    }

    /**
     * Clones the given options so the dialog's edits never touch the caller's object; null or a
     * failed clone falls back to fresh defaults.
     */
    public TransitionOptionsDialog setOptions(TransitionOptions options) {
        try {
            this.options = options != null
                    ? (TransitionOptions) options.clone()
                    : new TransitionOptions();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, e.toString());
            this.options = new TransitionOptions();
        }
        return this;
    }

    public TransitionOptionsDialog setMinDuration(long minDuration) {
        this.minDuration = minDuration;
        return this;
    }

    /**
     * Must run before the view is created, as initSeekBar reads maxProgress; it also resets
     * progress to the last step.
     */
    public TransitionOptionsDialog setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
        maxProgress = (int) (maxDuration * 10.0f / 1000000.0f);
        progress = maxProgress;
        return this;
    }

    public TransitionOptionsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TransitionOptionsDialog setApplyListener(ApplyListener listener) {
        this.applyListener = listener;
        return this;
    }

    /**
     * These four read the switches found by initCheckBoxes and expect each one to be in the
     * layout.
     */
    public final boolean isDefaultChecked() {
        return defaultCheck.isChecked();
    }

    public final boolean isPipsChecked() {
        return pipsCheck.isChecked();
    }

    public final boolean isPhotosChecked() {
        return photosCheck.isChecked();
    }

    public final boolean isTransitionsChecked() {
        return transitionsCheck.isChecked();
    }

    /**
     * For each switch, restores its checked state from options, hides it unless its show flag is
     * set and records the resulting visibility. If any switch is left visible, the
     * contents_below_line view is hidden. A switch missing from the layout counts as GONE.
     */
    public final void initCheckBoxes() {
        int transitionsVisibility = View.GONE,
                photosVisibility = View.GONE,
                pipsVisibility = View.GONE,
                defaultVisibility = View.GONE;

        transitionsCheck = rootView.findViewById(R.id.applyAllTransitionsCheck);
        if (transitionsCheck != null) {
            if (options != null) {
                transitionsCheck.setChecked(options.isApplyAllTransitions());
            }
            if (!showTransitionsCheck) {
                transitionsCheck.setVisibility(View.GONE);
            }
            transitionsVisibility = transitionsCheck.getVisibility();
        }

        photosCheck = rootView.findViewById(R.id.applyAllPhotosCheck);
        if (photosCheck != null) {
            if (options != null) {
                photosCheck.setChecked(options.isApplyAllPhotos());
            }
            if (!showPhotosCheck) {
                photosCheck.setVisibility(View.GONE);
            }
            photosVisibility = photosCheck.getVisibility();
        }

        pipsCheck = rootView.findViewById(R.id.applyAllPIPsCheck);
        if (pipsCheck != null) {
            if (options != null) {
                pipsCheck.setChecked(options.isApplyAllPips());
            }
            if (!showPipsCheck) {
                pipsCheck.setVisibility(View.GONE);
            }
            pipsVisibility = pipsCheck.getVisibility();
        }

        defaultCheck = rootView.findViewById(R.id.applyAsDefaultCheck);
        if (defaultCheck != null) {
            if (options != null) {
                defaultCheck.setChecked(options.isApplyAsDefault());
            }
            if (!showDefaultCheck) {
                defaultCheck.setVisibility(View.GONE);
            }
            defaultVisibility = defaultCheck.getVisibility();
        }

        if (transitionsVisibility == View.VISIBLE ||
                photosVisibility == View.VISIBLE ||
                pipsVisibility == View.VISIBLE ||
                defaultVisibility == View.VISIBLE) {
            View belowLine = rootView.findViewById(R.id.contents_below_line);
            if (belowLine != null) {
                belowLine.setVisibility(View.GONE);
            }
        }

        // Under a Russian locale each switch's text size is passed a 0.9 scale factor.
        if (LocaleUtils.isRussian()) {
            TextFitUtil.scaleTextSize(transitionsCheck, 0.9f);
            TextFitUtil.scaleTextSize(photosCheck, 0.9f);
            TextFitUtil.scaleTextSize(pipsCheck, 0.9f);
            TextFitUtil.scaleTextSize(defaultCheck, 0.9f);
        }
    }

    public final void initButtons() {
        Button cancelButton = (Button) rootView.findViewById(R.id.cancel);
        Button applyButton = (Button) rootView.findViewById(R.id.apply);

        // Cancel only dismisses, leaving options untouched; apply goes through
        // ApplyClickListener2, which saves first and dismisses after.
        cancelButton.setOnClickListener(new DismissClickListener(this));
        applyButton.setOnClickListener(new ApplyClickListener2(this));
    }

    public final void initTitle() {
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        if (textView != null) {
            textView.setText(title);
        }

        if (LocaleUtils.isRussian()) {
            TextFitUtil.scaleTextSize(textView, 0.9f);
        }
    }

    public final void initSeekBar() {
        thumbText = (TextView) rootView.findViewById(R.id.thumbTextView);
        durationText = (TextView) rootView.findViewById(R.id.durationText);
        durationSeekBar = (SeekBar) rootView.findViewById(R.id.durationSeekBar);
        // Max is set before progress because SeekBar clamps progress to its current max; the
        // progress is then replaced by a value derived from options.
        durationSeekBar.setMax(maxProgress);
        durationSeekBar.setProgress(progress);

        // Inverse of getDuration: with minDuration 100,000, maxDuration 3,900,000 and max 39, a
        // stored 2,000,000 gives 39*1,900,000/3,900,000 = 19; results outside 0..max are clamped.
        int initialProgress = (int) (durationSeekBar.getMax() * (options.getDuration() - minDuration) / maxDuration);
        initialProgress = Math.max(initialProgress, 0);
        initialProgress = Math.min(initialProgress, durationSeekBar.getMax());
        durationSeekBar.setProgress(initialProgress);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBarProgressUpdateListener(this));
        // Shows the starting duration at once, before any seek bar change.
        updateDurationText();
    }

    public final void initViews() {
        // Each step reads rootView, which onCreateView inflates just before calling this.
        initSeekBar();
        initCheckBoxes();
        initButtons();
        initTitle();
    }

    /**
     * Static entry that rewrites the duration label from the seek bar's current progress.
     */
    public static void refreshDuration(TransitionOptionsDialog ce) {
        ce.updateDurationText();
    }

    /**
     * Formats with the device's default locale, so 2,000,000 shows as "2.0 s", or with a comma as
     * the decimal mark in some locales.
     */
    public final void updateDurationText() {
        // duration is in microseconds, shown in seconds
        durationText.setText(String.format("%.1f s", getDuration() / 1000000.0));
    }

    public final void setupApplyAllCheck() {
        // For these locales hideDialog makes onResume hide the dialog while DialogFitCallback fits
        // the four labels.
        if (LocaleUtils.isJapanese() || LocaleUtils.isItalian() || LocaleUtils.isFrench() || LocaleUtils.isSpanish() || LocaleUtils.isGerman() || LocaleUtils.isBrazilianPortuguese() || LocaleUtils.isIndonesian() || LocaleUtils.isThai() || LocaleUtils.isMalay() || LocaleUtils.isHindi()) {
            hideDialog = true;
            // use common handler
            TextView transitionsCheck = (TextView) rootView.findViewById(R.id.applyAllTransitionsCheck);
            TextView photosCheck = (TextView) rootView.findViewById(R.id.applyAllPhotosCheck);
            TextView pipsCheck = (TextView) rootView.findViewById(R.id.applyAllPIPsCheck);
            TextView defaultCheck = (TextView) rootView.findViewById(R.id.applyAsDefaultCheck);

            ArrayList<View> views = new ArrayList<>();
            views.add(transitionsCheck);
            views.add(photosCheck);
            views.add(pipsCheck);
            views.add(defaultCheck);

            // The four switches are measured together with 1 as the line argument, and
            // DialogFitCallback gets this dialog and all four views.
            TextFitUtil.measureAndFitViews(views, 1, new DialogFitCallback(this, transitionsCheck, photosCheck, pipsCheck, defaultCheck));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // Window features must be requested before content is added, so this comes before the
        // layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.layout_transition_options, null);

        initViews();

        setupApplyAllCheck();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pause closes the dialog without applying the edits.
        dismiss();
    }

    @Override
    public void onResume() {
        // dialog width is 3/5 of the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Set on the window before super.onResume; a 1080-pixel-wide display gives 1080*3/5 = 648
        // pixels.
        layoutParams.width = displayMetrics.widthPixels * 3 / 5;
        getDialog().getWindow().setAttributes(layoutParams);
        super.onResume();

        if (hideDialog) {
            // hide() only makes the window invisible; the dialog and its views stay alive until
            // shown or dismissed.
            getDialog().hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Uses the state-loss variant because by onStop the fragment state may already be saved,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public final long getDuration() {
        // Long arithmetic multiplies before dividing: with defaults, progress 19 gives 100,000 +
        // 3,900,000*19/39 = 2,000,000.
        return minDuration + maxDuration * durationSeekBar.getProgress() / durationSeekBar.getMax();
    }

    public final void saveOptions() {
        // Writes all five values into the dialog's own options copy, then passes that same object
        // to the listener.
        options.setDuration(getDuration());
        options.setApplyAllTransitions(isTransitionsChecked());
        options.setApplyAllPhotos(isPhotosChecked());
        options.setApplyAllPips(isPipsChecked());
        options.setApplyAsDefault(isDefaultChecked());

        if (applyListener != null) {
            applyListener.onApply(options);
        }
    }

    public static void applyOptions(TransitionOptionsDialog ce) {
        ce.saveOptions();
    }

    /**
     * Sets the flag and returns the new value; it only has an effect at a later onResume.
     */
    public static boolean setHideDialog(TransitionOptionsDialog ce, boolean bool) {
        ce.hideDialog = bool;
        return ce.hideDialog;
    }
}
