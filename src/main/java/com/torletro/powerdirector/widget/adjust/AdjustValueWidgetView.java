/*
 * Builds a labelled integer editor from an inflated layout with a name label, an editable text
 * field and a seek bar, and attaches listener objects to both inputs, each built on this widget.
 * configure stores the range and default and shows a value. The seek bar counts offsets from
 * minValue, so its range is maxValue - minValue. updateViews only refreshes the views,
 * setCurrentValue only stores and reports, and resetToDefault does both, reporting only to
 * externalListener.
 */
package com.torletro.powerdirector.widget.adjust;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.iap.IntRangeInputFilter;
import app.ui.adjust.AdjustWidgetBackListener;
import app.ui.adjust.AdjustWidgetEditorListener;
import app.ui.adjust.AdjustWidgetFocusListener;
import app.ui.adjust.AdjustWidgetKeyListener;
import app.ui.adjust.AdjustWidgetLayoutListener;
import app.ui.adjust.AdjustWidgetSeekListener;
import app.ui.adjust.AdjustWidgetTextWatcher;
import app.ui.adjust.ValueListener;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.AdvEditText;

public class AdjustValueWidgetView extends LinearLayout {

    /**
     * Type of the callback field; this class stores and returns it but calls none of its methods.
     */
    public interface ValueCallback {

        void onValueChanged(int value);

    }

    public int nameResId;
    public int defaultValue;
    public int currentValue;
    public int minValue;
    public int maxValue;
    public View anchorView;
    public TextView nameText;
    public AdvEditText valueEdit;
    public SeekBar valueSeekBar;
    public ValueCallback callback;
    public ValueListener externalListener;

    public AdjustValueWidgetView(final Context context) {
        super(context);
        initViews();
    }

    public AdjustValueWidgetView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public static ValueCallback getCallback(AdjustValueWidgetView view) {
        return view.callback;
    }

    public static View getAnchorView(AdjustValueWidgetView view) {
        return view.anchorView;
    }

    public static AdvEditText getValueEdit(AdjustValueWidgetView view) {
        return view.valueEdit;
    }

    public static int getMinValue(AdjustValueWidgetView view) {
        return view.minValue;
    }

    public static int getMaxValue(AdjustValueWidgetView view) {
        return view.maxValue;
    }

    public static SeekBar getValueSeekBar(AdjustValueWidgetView view) {
        return view.valueSeekBar;
    }

    public static ValueCallback setCallback(AdjustValueWidgetView view, ValueCallback callback) {
        view.callback = callback;
        return callback;
    }

    public static void setCurrentValue(AdjustValueWidgetView view, int currentValue) {
        view.setCurrentValue(currentValue);
    }

    public void configure(int nameResId, int currentValue, int defaultValue, int minValue, int maxValue) {
        bindParameters(nameResId, currentValue, defaultValue, minValue, maxValue);
    }

    public void resetToDefault() {
        updateViews(defaultValue);
        notifyListener();
    }

    public void setExternalListener(ValueListener l) {
        this.externalListener = l;
    }

    /**
     * The view fields must already be set by initViews; the value passed in is shown but not
     * reported to any listener.
     */
    public final void bindParameters(int nameResId, int currentValue, int defaultValue, int minValue, int maxValue) {
        this.nameResId = nameResId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        nameText.setText(getResources().getString(this.nameResId));
        updateViews(currentValue);
    }

    public final void initViews() {
        // inflate attaches the layout to this LinearLayout, so the findViewById calls below search
        // its new children; on a null result the method returns and the view fields stay unset.
        anchorView = inflateLayout();
        if (anchorView == null) {
            return;
        }
        // The listener is added only while the observer is alive, since adding to a dead observer
        // throws.
        if (anchorView.getViewTreeObserver().isAlive()) {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new AdjustWidgetLayoutListener(this));
        }
        nameText = (TextView) findViewById(R.id.ea_widget_parameter_name);
        valueEdit = (AdvEditText) findViewById(R.id.ea_widget_parameter_edit);
        valueSeekBar = (SeekBar) findViewById(R.id.ea_widget_parameter_seek_bar);
        valueEdit.addTextChangedListener(new AdjustWidgetTextWatcher(this));
        valueEdit.setOnEditorActionListener(new AdjustWidgetEditorListener(this));
        valueEdit.setOnFocusChangeListener(new AdjustWidgetFocusListener(this));
        valueEdit.setOnActionListener(new AdjustWidgetBackListener(this));
        valueSeekBar.setOnKeyListener(new AdjustWidgetKeyListener(this));
        valueSeekBar.setOnSeekBarChangeListener(new AdjustWidgetSeekListener(this));
    }

    public final View inflateLayout() {
        return inflate(getContext(), R.layout.material_ea_widget_number, this);
    }

    public final void updateViews(int currentValue) {
        this.currentValue = currentValue;
        valueEdit.setText(String.valueOf(this.currentValue));
        valueEdit.setHint(String.valueOf(this.currentValue));
        // The filter array is replaced on each update, with an IntRangeInputFilter built from -999
        // and 999 whatever minValue and maxValue are.
        valueEdit.setFilters(new InputFilter[] { new IntRangeInputFilter(-999, 999) });
        // Example: min -100, max 100 and value 20 give a seek bar max of 200 and progress of 120.
        valueSeekBar.setMax(maxValue - minValue);
        valueSeekBar.setProgress(this.currentValue - minValue);
    }

    public final void setCallback(ValueCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike updateViews, this leaves the text and seek bar unchanged; it only records the value
     * and reports it.
     */
    public final void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        notifyListener();
    }

    /**
     * Only externalListener is told, and nothing happens while it is null.
     */
    public final void notifyListener() {
        if (externalListener != null) {
            externalListener.onValueChanged(this.currentValue);
        }
    }

}
