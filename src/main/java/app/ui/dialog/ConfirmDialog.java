/*
 * Reusable confirmation dialog with a title, body, optional link, up to three buttons (ok, no,
 * cancel), optional report and detail buttons and an optional help checkbox. Callers set texts,
 * listeners and button labels before the view exists. The setters store values and, once rootView
 * is set, also write them to the views, and bindViews applies every stored value when the view is
 * created. Each button label gets a pre-draw listener kept in preDrawListeners so it can be
 * removed on dismiss. Static accessors let the helper listener classes read and change the
 * dialog's state.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;

import app.iap.TextFitUtil;

public class ConfirmDialog extends BaseOptionsDialog {
    public interface DismissListener {
        void onDismiss();
    }

    public static final String TAG = "W";
    /**
     * Text values are kept in fields so setters called before onCreateView are applied later by
     * bindViews.
     */
    public String title;
    public String content;
    public String linkText, linkUrl;
    public TextView okText;
    public TextView noText;
    public TextView cancelText;
    public TextView detailText;
    /**
     * Flag read and written from outside through isShrunk and setShrunkOf.
     */
    public boolean shrunk;
    public View.OnClickListener cancelListener = null;
    public View.OnClickListener okListener = null;
    public View.OnClickListener noListener = null;
    public View.OnClickListener reportListener = null;
    public DismissListener dismissListener = null;
    public View rootView;
    /**
     * One pre-draw listener per text view, so shrinkText can replace an earlier one and
     * removePreDrawListeners can detach them.
     */
    public HashMap<TextView, ViewTreeObserver.OnPreDrawListener> preDrawListeners = new HashMap<>();
    /**
     * Optional string resource ids for button labels; null keeps the layout's own text, or btn_yes
     * on ok when a no listener exists.
     */
    public Integer okTextResId, noTextResId, cancelTextResId, detailTextResId;
    /**
     * Starts empty, and bindViews hides the detail button while it stays empty.
     */
    public String detailContent = "";
    public CheckBox helpCheckBox;
    public boolean showHelpTip = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            setTitle(App.getAppContext().getString(R.string.app_name));
            setContent(App.getAppContext().getString(R.string.welcome_to_use_app_name));
            setCancelable(false);
            // Stores btn_ok as okTextResId so the setText call below has a resource id to use.
            setButtonTextRes(R.string.btn_ok, null, null, null);
            okText = (TextView) rootView.findViewById(R.id.ok_text);
            okText.setOnClickListener(new DismissClickListener3(this));
            shrinkText(okText, 1);
            okText.setText(okTextResId);
            okText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // The root view is kept before bindViews runs, because bindViews and all the setters find
        // their views through it.
        rootView = inflater.inflate(R.layout.layout_confirm_dialog, container);
        bindViews();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removePreDrawListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        setDialogWidth();
    }

    /**
     * Sets the window width to two thirds of TextFitUtil's screen max size, with wrap-content
     * height; for example 1920 gives 1280. Does nothing before the dialog exists.
     */
    public final void setDialogWidth() {
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setLayout(TextFitUtil.getScreenMaxSize() * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Connects the inflated layout to the stored state. A button is shown and wired only when its
     * listener was set; otherwise it and its divider line are hidden. Stored title, content, link,
     * detail text and label resources are applied afterwards.
     */
    public final void bindViews() {
        rootView.setMinimumWidth(TextFitUtil.getScreenWidth());
        okText = (TextView) rootView.findViewById(R.id.ok_text);
        noText = (TextView) rootView.findViewById(R.id.no_text);
        cancelText = (TextView) rootView.findViewById(R.id.cancel_text);
        View noVerticalLine = rootView.findViewById(R.id.no_vertical_line);
        View cancelVerticalLine = rootView.findViewById(R.id.cancel_vertical_line);

        if (okListener != null) {
            okText.setOnClickListener(okListener);
            shrinkText(okText, 1);
        } else {
            okText.setVisibility(View.GONE);
        }

        if (noListener != null) {
            // A no listener turns the dialog into a yes/no choice, so ok is relabelled yes; a
            // non-null okTextResId set later still overrides this.
            rootView.<TextView>findViewById(R.id.ok_text).setText(R.string.btn_yes);
            noText.setOnClickListener(noListener);
            shrinkText(noText, 1);
        } else {
            noText.setVisibility(View.GONE);
            noVerticalLine.setVisibility(View.GONE);
        }
        if (cancelListener != null) {
            cancelText.setOnClickListener(cancelListener);
            shrinkText(cancelText, 1);
        } else {
            cancelText.setVisibility(View.GONE);
            cancelVerticalLine.setVisibility(View.GONE);
        }
        if(reportListener != null) {
            View reportVerticalLine = rootView.findViewById(R.id.report_vertical_line);
            reportVerticalLine.setVisibility(View.VISIBLE);
            View reportText = rootView.findViewById(R.id.report_text);
            reportText.setVisibility(View.VISIBLE);
            reportText.setOnClickListener(reportListener);
        }
        setTitle(title);
        setContent(content);
        setLink(linkText, linkUrl);
        detailText = (TextView) rootView.findViewById(R.id.detail_text);
        View detailVerticalLine = rootView.findViewById(R.id.detail_vertical_line);

        // The detail button appears only when detail text exists, and its click goes to
        // ToggleDetailClickListener. The detail content view starts hidden in both cases.
        if (detailContent.length() > 0) {
            ((TextView) rootView.findViewById(R.id.detailContent)).setText(detailContent);
            shrinkText(detailText, 1);
            detailText.setOnClickListener(new ToggleDetailClickListener(this));
        } else {
            rootView.findViewById(R.id.detail_text).setVisibility(View.GONE);
            detailVerticalLine.setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.detailContent)).setVisibility(View.GONE);

        // Label resources are applied after the listener checks, so they take priority over the
        // btn_yes relabel.
        if (okTextResId != null) {
            okText.setText(okTextResId);
        }
        if (noTextResId != null) {
            noText.setText(noTextResId);
        }
        if (cancelTextResId != null) {
            cancelText.setText(cancelTextResId);
        }
        if(detailTextResId != null) {
            detailText.setText(detailTextResId);
        }
        helpCheckBox = (CheckBox) rootView.findViewById(R.id.help_enable_tip);
        // The checkbox is shown only when setShowHelpTip(true) was called before the view was
        // built.
        if (helpCheckBox != null && showHelpTip) {
            helpCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the title and shows it only if the view exists; otherwise bindViews shows it later.
     */
    public void setTitle(String title) {
        this.title = title;
        if (rootView == null) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(R.id.title);
        tv.setText(title);
    }

    public ConfirmDialog setReportListener(View.OnClickListener reportListener) {
        this.reportListener = reportListener;
        return this;
    }

    /**
     * Stores the detail text and shows it if the view exists; the detail button is shown only when
     * bindViews runs with non-empty text.
     */
    public void setDetailText(String contentString) {
        this.detailContent = contentString;
        if (rootView == null) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(R.id.detailContent);
        tv.setText(detailContent);
    }

    public void setContent(String content) {
        this.content = content;
        if (rootView == null) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(R.id.content);
        tv.setText(content);
    }

    /**
     * Does nothing unless both text and URL are non-null, so an earlier link is kept in that case.
     * An empty text hides the link view. Otherwise the text is built as an HTML anchor, colored
     * and made clickable through LinkMovementMethod.
     */
    public void setLink(String linkText, String linkUrl){
        if (linkText == null){
            return;
        }
        if (linkUrl == null) {
            return;
        }
        this.linkText = linkText;
        this.linkUrl = linkUrl;
        if (rootView == null) {
            return;
        }
        TextView linkContentText = (TextView)rootView.findViewById(R.id.linkContent);
        if (linkContentText == null){
            return;
        }
        linkContentText.setVisibility(this.linkText.isEmpty()? View.GONE: View.VISIBLE);
        linkContentText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder sBuilder = (SpannableStringBuilder)Html.fromHtml("<a href=\""+this.linkUrl+"\">"+this.linkText+"</a>");
        sBuilder.setSpan(new ForegroundColorSpan(0xFF34B3E1), 0, sBuilder.length(), 0);
        linkContentText.setText(sBuilder);
    }

    /**
     * Only stores the listeners; they affect the buttons only when bindViews runs, so call this
     * before the dialog is shown.
     */
    public void setButtons(
            View.OnClickListener okClickListener,
            View.OnClickListener noClickListener,
            View.OnClickListener cancelClickListener,
            DismissListener dismissListener) {
        okListener = okClickListener;
        noListener = noClickListener;
        cancelListener = cancelClickListener;
        this.dismissListener = dismissListener;
    }

    /**
     * Returns true when there is no checkbox or it is hidden, so callers treat an absent tip as
     * accepted; otherwise returns the checkbox state.
     */
    public boolean isHelpTipChecked() {
        return (helpCheckBox == null || helpCheckBox.getVisibility() != View.VISIBLE) ?
                true :
                helpCheckBox.isChecked();
    }

    public void setButtonTextRes(Integer okTextResId, Integer noTextResId, Integer cancelTextResId, Integer detailTextResId) {
        this.okTextResId = okTextResId;
        this.noTextResId = noTextResId;
        this.cancelTextResId = cancelTextResId;
        this.detailTextResId = detailTextResId;
    }

    public void setShowHelpTip(boolean showTip) {
        showHelpTip = showTip;
    }

    /**
     * Removes any earlier listener for the same view, then registers a new TextFitPreDrawListener2
     * built with the line count and records it so it can be removed on dismiss.
     */
    public final void shrinkText(TextView textView, int lines) {
        if (textView == null) {
            Log.e(TAG, "shrinkText with null textView");
            return;
        }
        if (preDrawListeners.containsKey(textView)) {
            textView.getViewTreeObserver().removeOnPreDrawListener(
                    preDrawListeners.get(textView));
        }
        final TextFitPreDrawListener2 listener = new TextFitPreDrawListener2(this, textView, lines);
        textView.getViewTreeObserver().addOnPreDrawListener(listener);
        preDrawListeners.put(textView, listener);
    }

    /**
     * Detaches the listeners of the four stored button views; listeners for other views are not
     * detached here, and the map entries are kept.
     */
    public final void removePreDrawListeners() {
        if (okText != null && preDrawListeners.containsKey(okText)) {
            okText.getViewTreeObserver().removeOnPreDrawListener(
                    preDrawListeners.get(okText));
        }
        if (noText != null && preDrawListeners.containsKey(noText)) {
            noText.getViewTreeObserver().removeOnPreDrawListener(
                    preDrawListeners.get(noText));
        }
        if (cancelText != null && preDrawListeners.containsKey(cancelText)) {
            cancelText.getViewTreeObserver().removeOnPreDrawListener(
                    preDrawListeners.get(cancelText));
        }
        if (detailText != null && preDrawListeners.containsKey(detailText)) {
            detailText.getViewTreeObserver().removeOnPreDrawListener(
                    preDrawListeners.get(detailText));
        }
    }

    public static boolean isShrunk(ConfirmDialog dialog) {
        return dialog.shrunk;
    }

    public static View getRootView(ConfirmDialog dialog) {
        return dialog.rootView;
    }

    public static HashMap<TextView, ViewTreeObserver.OnPreDrawListener> getPreDrawListeners(ConfirmDialog dialog) {
        return dialog.preDrawListeners;
    }


    public static void setShrunkOf(ConfirmDialog dialog, boolean shrunk) {
        dialog.shrunk = shrunk;
    }
}
