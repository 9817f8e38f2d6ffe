/*
 * Runs a no-title activation dialog. createView inflates the layout and wires the two buttons, and
 * can swap in a key-entry panel. That panel's fields are renumbered, given key and text listeners,
 * and read back as one code string. validateCode checks the code with AccountState and reports the
 * outcome through postState, which applies an ActivationState on the main thread. The static
 * methods let outside classes read and change the dialog's fields; each setter returns the value
 * it stored.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AccountState;
import app.editor.BaseActivity;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ActivationDialog extends BaseOptionsDialog {
    public static final String TAG = "o";

    enum ActivationState {
        STATE_REJECT,
        STATE_INPUT,
        STATE_ACCEPT,
        STATE_NO_NETWORK,
        STATE_WAIT_FOR_SERVER,
        STATE_CAN_NOT_CONNECT_TO_SERVER,
        STATE_SERVER_ERROR,
        STATE_ACTIVATE_OK,
        STATE_CDKEY_INVALID,
        STATE_CDKEY_OUTOFLIMIT,
        STATE_POSA_NOTACTIVATE
    }

    public interface ActivationCallback {
        void onFinished();
    }

    public View rootView;
    public Button positiveButton;
    public Button negativeButton;
    /**
     * Starts at 0. showKeyValidationPanel sets it to 1 when the key-entry panel replaces the
     * content.
     */
    public int state = 0;
    public ActivationCallback callback;
    public boolean showKeyPanel;

    public boolean activating = false;
    public long startTime = 0;

    public ActivationDialog() {
        super();
    }

    public static int getState(ActivationDialog dialog) {
        return dialog.state;
    }

    public static void showKeyValidationPanel(ActivationDialog dialog) {
        dialog.showKeyValidationPanel();
    }

    public static void scheduleDelayedAction(ActivationDialog dialog) {
        dialog.scheduleDelayedAction();
    }

    public static ActivationCallback getCallback(ActivationDialog dialog) {
        return dialog.callback;
    }

    public static View getRootView(ActivationDialog dialog) {
        return dialog.rootView;
    }

    public static String getEnteredCode(ActivationDialog dialog) {
        return dialog.getEnteredCode();
    }

    public static Button getPositiveButton(ActivationDialog dialog) {
        return dialog.positiveButton;
    }

    public static Button getNegativeButton(ActivationDialog dialog) {
        return dialog.negativeButton;
    }

    public static long getStartTime(ActivationDialog dialog) {
        return dialog.startTime;
    }

    public static boolean isActivating(ActivationDialog dialog) {
        return dialog.activating;
    }

    public static boolean areAllFilled(ActivationDialog dialog, ViewGroup layout) {
        return dialog.areAllFilled(layout);
    }

    public static String getLogTag() {
        return TAG;
    }

    public static View findViewById(ActivationDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    public static boolean validateCode(ActivationDialog dialog, String code) {
        return dialog.validateCode(code);
    }

    public static void postState(ActivationDialog dialog, ActivationState state) {
        dialog.postState(state);
    }

    public static long setStartTime(ActivationDialog dialog, long startTime) {
        dialog.startTime = startTime;
        return startTime;
    }

    public static boolean setActivating(ActivationDialog dialog, boolean activating) {
        dialog.activating = activating;
        return activating;
    }

    public void setCallback(ActivationCallback callback) {
        this.callback = callback;
    }

    public void setShowKeyPanel(boolean show) {
        this.showKeyPanel = show;
    }

    /**
     * The no-title feature is requested before any content exists. The link texts are set only
     * after createView has assigned rootView, because findViewById searches rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.requestNoTitle();
        this.rootView = this.createView(inflater);
        this.setupMessageLinks();
        return rootView;
    }

    /**
     * The dialog closes only when the host is a BaseActivity whose isActiveForAds() is true. Any
     * other host, or no host, leaves it open.
     */
    @Override
    public void dismiss() {
        if (null != getActivity() && getActivity() instanceof BaseActivity) {
            if (((BaseActivity)getActivity()).isActiveForAds()) {
                super.dismiss();
            }
        }
    }

    /**
     * Each link view is optional in the current layout. When one is present, it gets a
     * LinkMovementMethod so taps follow the anchor, and an HTML anchor whose href and text come
     * from string resources.
     */
    public final void setupMessageLinks() {
        final TextView messageView = (TextView)findViewById(R.id.messageLink);

        if (null != messageView) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            final String clickTag = getString(R.string.learning_link_find_activation_code);
            messageView.setText(Html.fromHtml("<a href=\"" + clickTag + "\">" + getString(R.string.link_find_activation_code) + "</a>"));
        }

        final TextView freeMessageView = (TextView)findViewById(R.id.messageLinkFree);
        if (null != freeMessageView) {
            freeMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            final String clickTag = getString(R.string.learning_link_get_free);
            freeMessageView.setText(Html.fromHtml("<a href=\"" + clickTag + "\">" + getString(R.string.get_free_version) + "</a>"));
        }
    }

    /**
     * Clears the content panel and inflates the key-validation layout into it. The fields are then
     * set up against the new views. The activity must be attached, or getActivity() yields null.
     */
    public final void showKeyValidationPanel() {
        state = 1;
        ViewGroup contentPanel = (ViewGroup)findViewById(R.id.activation_dialog_content);

        contentPanel.removeAllViews();

        Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        contentPanel.addView(inflater.inflate(R.layout.layout_activation_key_validation_panel, null));

        setupKeyFields();
    }

    public final void setupKeyFields() {
        final TextView messageView = (TextView)findViewById(R.id.messageLink);
        if (null != messageView) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            final String clickTag = getString(R.string.activation_link);
            messageView.setText(Html.fromHtml("<a href=\"" + clickTag + "\">" + getString(R.string.How_do_I_get_activation_code) + "</a>"));
        }

        final LinearLayout editTextsPanel = (LinearLayout)findViewById(R.id.linearLayoutEditText);
        final int count = editTextsPanel.getChildCount();

        // Each field gets the id 10000000 plus its index, so the third field becomes 10000002.
        // Each field also gets its own key listener and text watcher, both bound to the same
        // panel.
        for(int i = 0; i < count; i++) {
            final EditText editText = (EditText)editTextsPanel.getChildAt(i);

            editText.setId(10000000 + i);
            editText.setOnKeyListener(new EditorKeyListener(this, editTextsPanel));
            editText.addTextChangedListener(new FieldTextWatcher(this, editTextsPanel, editText));
        }

        // The activate button stays disabled until the field listeners enable it; areAllFilled is
        // the check for every field holding text.
        positiveButton.setEnabled(false);
    }

    /**
     * Posts a ConnectTimeoutTask on rootView to run about 1000 ms later, so rootView must already
     * exist.
     */
    public final void scheduleDelayedAction() {
        rootView.postDelayed(new ConnectTimeoutTask(this), 1000);
    }

    public final void requestNoTitle() {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * rootView must be assigned before the buttons are looked up, because findViewById searches
     * rootView. If showKeyPanel is set before the view is created, the key panel replaces the
     * default content straight away.
     */
    public final View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.layout_activate_dialog, null);

        positiveButton = (Button)findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new ActivateClickListener(this));

        negativeButton = (Button)findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new CancelClickListener6(this));

        if (showKeyPanel)
            showKeyValidationPanel();

        return rootView;
    }

    /**
     * Joins the field texts in child order. For example, fields holding "AB" and "CD" give "ABCD",
     * and a panel with no fields gives "".
     */
    public final String getEnteredCode() {
        final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutEditText);
        final int editGridCount = linearLayout.getChildCount();
        String code = "";

        for(int i = 0; i < editGridCount; i++) {
            final EditText view = (EditText)linearLayout.getChildAt(i);
            code += view.getEditableText().toString();
        }

        return code;
    }

    /**
     * Searches only rootView, so it can be used only after createView has run.
     */
    public final View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns false at the first empty field. A layout with no children returns true. Every child
     * must be an EditText, or the cast fails.
     */
    public final boolean areAllFilled(ViewGroup layout) {
        final int childCount = layout.getChildCount();

        for(int i = 0; i < childCount; i++) {
            EditText editText = (EditText)layout.getChildAt(i);

            if (editText.getText().toString().length() <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Besides returning the result, this posts STATE_ACCEPT or STATE_REJECT, so the dialog's UI
     * update happens later on the main thread.
     */
    public final boolean validateCode(String code) {
        if (AccountState.isValidKey(code)) {
            postState(ActivationState.STATE_ACCEPT);
            return true;
        }

        postState(ActivationState.STATE_REJECT);
        return false;
    }

    /**
     * The update is queued through App.runOnMainThread, so the call can be made from a background
     * thread.
     */
    public final void postState(ActivationState state) {
        App.runOnMainThread(new ActivationStatusUpdater(this, state));
    }
}
