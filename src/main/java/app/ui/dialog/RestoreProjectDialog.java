/*
 * Shows a no-title prompt about restoring a project, with cancel and apply buttons that pass to an
 * optional RestoreProjectListener. The title and listener are set with chainable setters before
 * the dialog is shown. The dialog is sized on resume and dismisses itself on pause and on stop.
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

public class RestoreProjectDialog extends BaseOptionsDialog {
    public static final String TAG = "pc";

    public interface RestoreProjectListener {
        void onCancel();
        void onConfirm();
    }

    /**
     * Read from resources when the dialog is constructed, so App's context must be available then.
     */
    public String title = App.getAppContext().getString(
            R.string.project_restoration_title);

    public View rootView;
    public RestoreProjectListener listener;

    public RestoreProjectDialog() {
    }

    public static void cancel(RestoreProjectDialog dialog) {
        dialog.notifyCancel();
    }

    public static void apply(RestoreProjectDialog dialog) {
        dialog.notifyApply();
    }

    public RestoreProjectDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RestoreProjectDialog setListener(
            RestoreProjectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView =  inflater.inflate(
                R.layout.layout_restore_project_list_remind, null);
        setupViews();
        return rootView;
    }

    /**
     * Dismisses whenever the dialog loses the foreground, so it does not survive a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    /**
     * The window width is set before super.onResume. It is three fifths of the screen width, so a
     * 1080 px screen gives 648 px.
     */
    @Override
    public void onResume() {
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int dialogWidth = 3 * deviceWidth / 5;
        params.width = dialogWidth;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    /**
     * Uses the state-loss variant because onStop can come after the state has been saved, when a
     * plain dismiss could throw.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissAllowingStateLoss();
    }

    /**
     * Without a listener, a cancel click only dismisses the dialog.
     */
    public final void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public final void notifyApply() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Hides the section below the line if it exists, and wires both buttons. Those two lookups
     * must succeed. The title and message views are optional.
     */
    public final void setupViews() {
        View content = rootView.findViewById(R.id.contents_below_line);
        if (content != null) {
            content.setVisibility(View.GONE);
        }

        ((Button)rootView.findViewById(R.id.cancel)).setOnClickListener(new RestoreCancelClickListener(this));
        ((Button)rootView.findViewById(R.id.apply)).setOnClickListener(new RestoreApplyClickListener(this));

        final TextView titleView = (TextView)rootView.findViewById(R.id.title);
        if (null != titleView) {
            titleView.setText(title);
        }
        final TextView msgView = (TextView) rootView.findViewById(R.id.msgTextView);
        if (msgView != null) {
            msgView.setText(App.getAppContext().getString(R.string.project_restoration_msg));
        }
    }
}
