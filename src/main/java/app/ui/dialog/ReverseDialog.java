/*
 * Dialog that asks whether to apply reverse or remove it; the message shown depends on whether the
 * settings given to setSettings are already reversed. The dialog never changes the settings
 * itself: notifyListener hands the held copy to the listener unchanged. It has no title bar, takes
 * three fifths of the screen width, and closes itself on pause and on stop.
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
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ReverseDialog extends BaseOptionsDialog {

    public static final String TAG = "";
    public String title;
    public ReverseSettings settings;
    public OnReverseListener listener;
    public View view;

    /**
     * Defaults: the Reverse string as title and settings that are not reversed and have no label.
     */
    public ReverseDialog() {
        title = App.getAppContext().getString(R.string.Reverse);
        settings = new ReverseSettings();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // requestFeature has to run before the window gets content, hence before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.layout_reverse_options, null);
        bindViews();
        return view;
    }

    /**
     * Hides the divider when present, wires the buttons, sets the title and picks the message:
     * remove_reverse_msg for settings already reversed, reverse_msg otherwise. The message is
     * chosen only here, so setSettings must come before the view is built.
     */
    public final void bindViews() {
        View line = view.findViewById(R.id.contents_below_line);
        if(line != null) {
            line.setVisibility(View.GONE);
        }
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button applyButton = (Button) view.findViewById(R.id.apply);
        cancelButton.setOnClickListener(new DismissClickListener8(this));
        applyButton.setOnClickListener(new ConfirmDismissClickListener(this));
        TextView textView = (TextView)view.findViewById(R.id.title);
        if(textView != null)
            textView.setText(title);
        textView = (TextView) view.findViewById(R.id.msgTextView);
        if(textView != null) {
            if (settings.isReversed()) {
                textView.setText(App.getAppContext().getString(R.string.remove_reverse_msg));
            } else {
                textView.setText(App.getAppContext().getString(R.string.reverse_msg));
            }
        }

    }

    /**
     * Passes the held settings object without changing it; nothing is sent when no listener is
     * set.
     */
    public final void notifyListener() {
        if (listener != null) {
            listener.onReverse(settings);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onResume()
    {
        // Width is screenWidth * 3 / 5 with integer division, so 720 px gives 432.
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
        // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws
        // once state is saved.
        dismissAllowingStateLoss();
    }

    public ReverseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Keeps a clone so the caller's object is untouched; null or a failed clone gives defaults.
     * The shallow clone still fully copies label, since strings are immutable.
     */
    public ReverseDialog setSettings(ReverseSettings settings) {
        try {
            this.settings = settings == null ? new ReverseSettings() : (ReverseSettings) settings.clone();
        } catch (CloneNotSupportedException ex) {
            Log.e(TAG, ex.toString());
            this.settings = new ReverseSettings();
        }
        return this;
    }

    public ReverseDialog setListener(OnReverseListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnReverseListener {
        void onReverse(ReverseSettings settings);
    }

    /**
     * Reverse flag plus an optional label that this dialog carries along but never reads.
     */
    public static class ReverseSettings implements Cloneable {

        public boolean reversed = false;
        public String label = null;

        public void setReversed(boolean reversed) {
            this.reversed = reversed;
        }

        public String getLabel() {
            return label;
        }

        public boolean isReversed() {
            return reversed;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Static entry point that runs notifyListener on the given dialog.
     */
    public static void notifyApply(ReverseDialog dialog) {
        dialog.notifyListener();
    }
}
