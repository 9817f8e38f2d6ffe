/*
 * Title-less options dialog that lists radio choices for one produce setting. Callers set the
 * setting type, the option list, an optional title and a positive listener before showing it.
 * onCreateView inflates the details layout, adds one radio row per option and sets the title. If
 * no options were set, onStart dismisses the dialog at once. Every radio click goes to one shared
 * RadioOptionClickListener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import app.iap.TextFitUtil;

import java.util.ArrayList;

public class ProduceSettingsDialog2 extends BaseOptionsDialog {
    public DialogInterface.OnClickListener positiveListener = null;
    public enum SettingType {
        VOICE_RECORD,
        LOCATION,
        BIT_RATE,
        FRAME_RATE,
    }
    public SettingType settingType;
    public ArrayList<SettingOption> options = null;
    public String title;
    /**
     * One radio row: its label and description text, the view id given to its button, and its
     * starting checked and enabled states.
     */
    public static class SettingOption {
        public String label;
        public String description;
        /**
         * Becomes the radio button's view id, so ids should differ within one list for the group
         * to tell the options apart.
         */
        public int id;
        public boolean checked;
        public boolean enabled;

        public SettingOption(String label, String description, int id,
                boolean checked, boolean enabled) {
            this.label = label;
            this.description = description;
            this.id = id;
            this.checked = checked;
            this.enabled = enabled;
        }
    }

    public ProduceSettingsDialog2() {}

    /**
     * Static accessor that gives other classes the positive listener.
     */
    public static DialogInterface.OnClickListener getPositiveListener(ProduceSettingsDialog2 dialog) {
        return dialog.positiveListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        // Window features must be requested before content is set, so this runs right after the
        // base dialog is built.
        window.requestFeature(Window.FEATURE_NO_TITLE);


        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_produce_settings_details, null);
        addOptionViews(view, inflater);

        // Without a title, the layout's own title text stays.
        if (title != null) {
            TextView textViewTitle = (TextView) view.findViewById(R.id.dialog_title);
            textViewTitle.setText(title);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Options live only in a field, so an instance shown without setOptions, such as one the
        // system re-creates, is closed. dismissAllowingStateLoss avoids an exception if state was
        // already saved.
        if (options == null) {
            dismissAllowingStateLoss();
        }
    }

    public void setSettingType(SettingType settingType) {
        this.settingType = settingType;
    }

    public void setOptions(ArrayList<SettingOption> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * One listener instance is shared by every radio button in the list.
     */
    public View.OnClickListener optionClickListener = new RadioOptionClickListener(this);

    public final void addOptionViews(View container, LayoutInflater li) {
        if (this.options == null) {
            return;
        }

        RadioGroup detailRadioList = (RadioGroup) container.findViewById(R.id.settings_details);

        for (SettingOption option : this.options) {
            LinearLayout detailContainer = (LinearLayout)
                    li.inflate(R.layout.layout_produce_setting_option, detailRadioList, false);
            RadioButton rb = (RadioButton) detailContainer.findViewById(R.id.settings_RadioButton);
            // The option id replaces the button's layout id, so later lookups must use the option
            // id.
            rb.setId(option.id);
            rb.setText(option.label);
            rb.setChecked(option.checked);
            rb.setEnabled(option.enabled);

            TextView descriptionText = (TextView) detailContainer.findViewById(R.id.description);
            descriptionText.setText(option.description);
            rb.setOnClickListener(optionClickListener);
            detailRadioList.addView(detailContainer);

            CharSequence text = descriptionText.getText();
            // The text is read back from the view. Only a non-empty description is scaled through
            // TextFitUtil with factor 0.9.
            if (text != null && text.length() > 0) {
                TextFitUtil.scaleTextSize(descriptionText, 0.9f);
            }
        }
    }
}
