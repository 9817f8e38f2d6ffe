/*
 * Single-line text entry dialog, pinned to the window with the soft keyboard always shown. Callers
 * configure it through chainable setters, which store values in fields and, where a view already
 * exists, also apply them to it. onCreateView finds the views, then setupEditText applies the
 * stored values and bindButtons attaches the button listeners. Results leave through
 * TextInputListener. The confirm and style buttons report the current text with an action, and
 * cancel and dismiss are forwarded before the base class handles them.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.diagnostics.StringUtils;
import app.render.StorageUtils;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.AdvEditText;

public class TextInputDialog extends BaseOptionsDialog
{
    public final String TAG = TextInputDialog.class.getSimpleName();

    /**
     * Initial editor content. setText changes only this field, so it takes effect only when called
     * before the view is built.
     */
    public String text = new String();

    public AdvEditText editText;

    public ImageButton confirmButton;

    public ImageButton styleButton;

    public int inputVisibility = View.VISIBLE;

    public String hint = "";

    public TextInputListener listener = null;
    public boolean singleLine = false;
    public boolean selectAllOnShow = false;

    public static ImageButton getConfirmButton(TextInputDialog dialog)
    {
        return dialog.confirmButton;
    }

    public static TextInputListener getListener(TextInputDialog dialog)
    {
        return dialog.listener;
    }

    public static AdvEditText getEditText(TextInputDialog dialog)
    {
        return dialog.editText;
    }

    /**
     * Needs editText and styleButton already found, so it runs only after the lookups in
     * onCreateView. Focus is requested before the text is set. With selectAllOnShow the whole text
     * is selected; otherwise the cursor goes to the start.
     */
    public final void setupEditText()
    {
        styleButton.setVisibility(inputVisibility);
        if (singleLine) {
            editText.setSingleLine();
        }
        // An empty hint leaves the layout's own hint in place.
        if (!StringUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        editText.setOnEditorActionListener(new EditorActionListener(this));
        editText.setOnActionListener(new WindowFlagCallback(this));
        if (selectAllOnShow) {
            editText.requestFocus();
            editText.setText(text);
            editText.selectAll();
        } else {
            editText.requestFocus();
            editText.setText(text);
            editText.setSelection(0);
        }
    }

    public void onCancel(DialogInterface dialog)
    {
        // The listener hears about a cancel before the base class handles it. A cancel is normally
        // followed by a dismiss, so the listener gets both calls.
        if (listener != null) {
            listener.onCancel();
        }
        super.onCancel(dialog);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_TextInputDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView");
        getDialog().getWindow().setGravity(55);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // A touch outside cancels the dialog, which reaches the listener through onCancel.
        getDialog().setCanceledOnTouchOutside(true);
        View inputView = inflater.inflate(R.layout.layout_text_input_dialog, container);
        editText = ((AdvEditText) inputView.findViewById(R.id.edittext_input_text));
        confirmButton = ((ImageButton) inputView.findViewById(R.id.imagebutton_text_input_confirmed));
        styleButton = ((ImageButton) inputView.findViewById(R.id.imagebutton_edit_text_style));
        // Large layouts get a taller input area sized from a dimension resource. This is skipped
        // when the layout or its params are missing.
        if (StorageUtils.isLargeLayout(App.getAppContext())) {
            RelativeLayout layout = (RelativeLayout) inputView.findViewById(R.id.edittext_input_layout);
            if (layout != null && layout.getLayoutParams() != null) {
                layout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.t120dp);
            }
        }
        setupEditText();
        bindButtons();
        return inputView;
    }

    public void onDismiss(DialogInterface dialog)
    {
        if (listener != null) {
            listener.onDismiss();
        }
        if (editText != null) {
            // Detaching the editor action listener stops the dismissed editor from calling back
            // into this fragment.
            editText.setOnEditorActionListener(null);
        }
        super.onDismiss(dialog);
    }

    public TextInputDialog setText(String inputText)
    {
        text = inputText;
        return this;
    }

    /**
     * Unlike setText, this applies the hint to a live editor at once.
     */
    public TextInputDialog setHint(String inputHint)
    {
        hint = inputHint;
        if (editText != null) {
            editText.setHint(hint);
        }
        return this;
    }

    public final void bindButtons()
    {
        confirmButton.setOnClickListener(new TextInputConfirmClickListener(this));
        styleButton.setOnClickListener(new TextInputEditStyleClickListener(this));
    }

    public TextInputDialog setListener(TextInputListener listener)
    {
        this.listener = listener;
        return this;
    }

    public TextInputDialog setStyleButtonVisibility(int visibility)
    {
        this.inputVisibility = visibility;
        if (styleButton != null) {
            styleButton.setVisibility(this.inputVisibility);
        }
        return this;
    }

    /**
     * On a live editor, true selects all at once. false only changes the stored flag and leaves
     * the current selection alone.
     */
    public TextInputDialog setSelectAllOnShow(boolean selectAllOnShow)
    {
        this.selectAllOnShow = selectAllOnShow;
        if (editText != null && selectAllOnShow) {
            editText.selectAll();
        }
        return this;
    }

    public TextInputDialog setSingleLine(boolean singleLine)
    {
        this.singleLine = singleLine;
        if (editText != null) {
            editText.setSingleLine(singleLine);
        }
        return this;
    }

    /**
     * onTextInput carries the editor's text at click time and which button produced it; neither
     * button closes the dialog.
     */
    public interface TextInputListener
    {
        void onTextInput(String message, TextInputAction action);

        void onCancel();

        void onDismiss();

        enum TextInputAction {ACTION_CONFIRMED, ACTION_EDIT_STYLE}
    }
}
