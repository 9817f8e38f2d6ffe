/*
 * Lets the user turn fade-in and fade-out on or off with two switches, starting from a copy of the
 * settings given to setSettings, with both on by default. onCreateView inflates the layout, loads
 * the switches, wires cancel and apply, and shows the title. applySettings writes the switch
 * states back into the held copy and hands it to the listener. The dialog sizes itself to three
 * fifths of the screen width and closes itself whenever it is paused or stopped.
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
import android.widget.Switch;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class FadeDialog extends BaseOptionsDialog {

    public static final String TAG = "";
    public String title;
    public FadeSettings settings;
    public OnApplyListener listener;
    public View view;
    public Switch fadeInSwitch;
    public Switch fadeOutSwitch;

    /**
     * Defaults used when the builder-style setters are not called: the Fade string as title and
     * settings with both fades on.
     */
    public FadeDialog() {
        title = App.getAppContext().getString(R.string.Fade);
        settings = new FadeSettings();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // requestFeature has to run before the window gets content, which is why it comes before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.layout_fade_options, null);
        bindSwitches();
        bindButtons();
        bindTitle();
        return view;
    }

    /**
     * Switches start from the held settings; the divider below the contents is hidden when the
     * layout has one.
     */
    public final void bindSwitches() {
        fadeInSwitch = (Switch) view.findViewById(R.id.applyFadeIn);
        fadeInSwitch.setChecked(settings.isFadeIn());
        fadeOutSwitch = (Switch) view.findViewById(R.id.applyFadeOut);
        fadeOutSwitch.setChecked(settings.isFadeOut());
        View line = view.findViewById(R.id.contents_below_line);
        if(line != null) {
            line.setVisibility(View.GONE);
        }
    }

    public final void bindButtons() {
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button applyButton = (Button) view.findViewById(R.id.apply);
        cancelButton.setOnClickListener(new DialogDismissListener(this));
        applyButton.setOnClickListener(new ConfirmClickListener5(this));
    }

    /**
     * The title is read only here, so setTitle must be called before the view is created to take
     * effect.
     */
    public final void bindTitle()
    {
        TextView textView = (TextView)view.findViewById(R.id.title);
        if(textView != null)
            textView.setText(title);
    }

    /**
     * Changes the dialog's own settings object and passes that same object on every apply, so a
     * listener that keeps it will see later applies change it.
     */
    public final void applySettings() {
        settings.setFadeIn(isFadeInChecked());
        settings.setFadeOut(isFadeOutChecked());
        if (listener != null) {
            listener.onApply(settings);
        }
    }

    public final boolean isFadeInChecked() {
        return fadeInSwitch.isChecked();
    }

    public final boolean isFadeOutChecked() {
        return fadeOutSwitch.isChecked();
    }

    /**
     * Any pause closes the dialog, and choices not yet applied are lost.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onResume()
    {
        // Width is three fifths of the screen width in pixels with integer division, so 1080 px
        // gives 648; it is set before super.onResume.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        params.width = (screenWidth * 3) / 5;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // dismissAllowingStateLoss is used because fragment state may already be saved by onStop,
        // when a plain dismiss throws IllegalStateException.
        dismissAllowingStateLoss();
    }

    /**
     * Stores a clone so edits in the dialog never touch the caller's object; null or a failed
     * clone gives default settings. Returns this for chaining.
     */
    public FadeDialog setSettings(FadeSettings settings) {
        try {
            this.settings = settings == null ? new FadeSettings() : (FadeSettings) settings.clone();
        } catch (CloneNotSupportedException ex) {
            Log.e(TAG, ex.toString());
            this.settings = new FadeSettings();
        }
        return this;
    }

    public FadeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FadeDialog setListener(OnApplyListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnApplyListener {
        void onApply(FadeSettings settings);
    }

    /**
     * Two flags, both true by default; clone copies field by field, which is a full copy here
     * because both fields are primitives.
     */
    public static class FadeSettings implements Cloneable {

        public boolean fadeIn = true;
        public boolean fadeOut = true;

        public void setFadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
        }

        public boolean isFadeIn() {
            return fadeIn;
        }

        public boolean isFadeOut() {
            return fadeOut;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public void setFadeOut(boolean fadeOut) {
            this.fadeOut = fadeOut;
        }
    }

    /**
     * Static entry point that runs applySettings on the given dialog.
     */
    public static void notifyApply(FadeDialog dialog) {
        dialog.applySettings();
    }
}
