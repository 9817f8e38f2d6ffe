/*
 * Number widget for an int or float effect parameter. It shows the value in a text field and a
 * seek bar that are kept in step, both in the parameter's visual units. Loading copies the visual
 * min, max and value into fields and refreshes both views. The listener classes installed in
 * initViews read those fields through the static accessors and push edits back through applyValue,
 * which sets the parameter and fires the change callback. bindParam instead copies another
 * parameter's value across by linear range mapping.
 */
package app.effect.adjust;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.SeekBar;

import app.iap.IntRangeInputFilter;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.AdvEditText;

import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import glfx.param.IntParam;

public class NumberWidgetView extends ParamWidgetBase {
    public AdvEditText editText;
    public SeekBar seekBar;

    /**
     * Visual-unit bounds and value copied from the parameter; the seek bar's range is maxValue -
     * minValue.
     */
    public int minValue;
    public int maxValue;
    public int currentValue;

    public NumberWidgetView(Context context, Effect adjust, GlfxParam param) {
        super(context, adjust, param);
    }

    public static AdvEditText getEditText(NumberWidgetView widgetView) {
        return widgetView.editText;
    }

    public static int getMinValue(NumberWidgetView widgetView) {
        return widgetView.minValue;
    }

    public static int getMaxValue(NumberWidgetView widgetView) {
        return widgetView.maxValue;
    }

    public static SeekBar getSeekBar(NumberWidgetView widgetView) {
        return widgetView.seekBar;
    }

    @Override
    public View createRootView() {
        // White-balance effects get their own layouts for the degree and tint parameters; every
        // other case uses the common number layout.
        if (isWhiteBalanceEffect(getAdjustment())) {
            GlfxParam param = getParam();
            if (param.getName().equals("IDS_Vi_Param_Degree_Name")) {
                return inflate(getContext(), R.layout.material_ea_widget_number_wb_degree, this);
            }
            if (param.getName().equals("IDS_Vi_Param_Tint_Name")) {
                return inflate(getContext(), R.layout.material_ea_widget_number_wb_tint, this);
            }
        }
        return inflate(getContext(), R.layout.material_ea_widget_number, this);
    }

    @Override
    public void initViews() {
        super.initViews();

        editText = (AdvEditText) findViewById(R.id.ea_widget_parameter_edit);
        seekBar = (SeekBar) findViewById(R.id.ea_widget_parameter_seek_bar);

        editText.addTextChangedListener(new ValueTextWatcher(this));
        editText.setOnEditorActionListener(new EditorActionHandler(this));
        editText.setOnFocusChangeListener(new FocusChangeHandler(this));
        editText.setOnActionListener(new BackPressListener(this));
        seekBar.setOnKeyListener(new SeekBarKeyListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
    }

    @Override
    public void updateName() {
        super.updateName();
        GlfxParam param = getParam();
        // Any other parameter type leaves the fields and the views untouched.
        if (param instanceof IntParam) {
            loadFromIntParam((IntParam) param);
        } else if (param instanceof FloatParam) {
            loadFromFloatParam((FloatParam) param);
        }
    }

    @Override
    public <T extends GlfxParam> boolean supportsParam(T param) {
        return param instanceof IntParam || param instanceof FloatParam;
    }

    @Override
    public <T extends GlfxParam> void bindParam(T dst) {
        // map the given param's value into this widget's param range
        GlfxParam src = getParam();
        // dst must be the same kind as this widget's param, since it is cast without a check.
        if (src instanceof IntParam) {
            IntParam srcInt = (IntParam) src;
            int srcRange = srcInt.getRange();
            int srcOffset = srcInt.getOffset();

            IntParam dstInt = (IntParam) dst;
            int dstRange = dstInt.getRange();
            int dstOffset = dstInt.getOffset();

            // A zero range would divide by zero, so the raw value is copied instead and the method
            // returns before notifyCallback.
            if (dstRange == 0) {
                srcInt.setValue(dstInt.getValue());
                return;
            } else {
                // The multiply comes before the divide so integer division loses less. Mapping dst
                // value 50 (offset 0, range 100) onto offset -100 and range 200 gives (50 - 0) *
                // 200 / 100 - 100 = 0.
                srcInt.setValue(((dstInt.getValue() - dstOffset) * srcRange / dstRange) + srcOffset);
            }
        } else if (src instanceof FloatParam) {
            FloatParam srcFloat = (FloatParam) src;
            float srcRange = srcFloat.getRange();
            float srcOffset = srcFloat.getOffset();

            FloatParam dstFloat = (FloatParam) dst;
            float dstRange = dstFloat.getRange();
            float dstOffset = dstFloat.getOffset();

            if (dstRange == 0) {
                srcFloat.setValue(dstFloat.getValue());
                return;
            } else {
                srcFloat.setValue(((dstFloat.getValue() - dstOffset) * srcRange / dstRange) + srcOffset);
            }
        }

        notifyCallback(true);
    }

    public final boolean isWhiteBalanceEffect(Effect effect) {
        return effect != null
                && effect.isWhiteBalance();
    }

    public void setEditTextEnabled(boolean enabled) {
        if (null != editText) {
            editText.setEnabled(enabled);
        }
    }

    public boolean isEditTextEnabled() {
        return (null == editText) ? false : editText.isEnabled();
    }

    public void setSeekBarEnabled(boolean enabled) {
        if (null != seekBar) {
            seekBar.setEnabled(enabled);
        }
    }

    public boolean isSeekBarEnabled() {
        return (null == seekBar) ? false : seekBar.isEnabled();
    }

    public final void loadFromIntParam(IntParam param) {
        minValue = param.getVisualMin();
        maxValue = param.getVisualMax();
        currentValue = param.getVisualValue();
        updateViews();
    }

    public final void loadFromFloatParam(FloatParam param) {
        minValue = param.getVisualMin();
        maxValue = param.getVisualMax();
        currentValue = param.getVisualValue();
        updateViews();
    }

    public final void updateViews() {
        // When the ValueTextWatcher is already attached, this setText also runs it, which applies
        // the value back to the parameter.
        editText.setText(String.valueOf(currentValue));
        editText.setHint(String.valueOf(currentValue));
        // The filter limits typed text to -999..999 whatever minValue and maxValue are; the exact
        // range is enforced when the field loses focus.
        editText.setFilters(new InputFilter[]{new IntRangeInputFilter(-999, 999)});

        // The seek bar starts at 0, so positions are stored as offsets from minValue: min -100,
        // max 100 and value 20 give max 200 and progress 120.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
    }

    public static void applyValueTo(NumberWidgetView widgetView, int value) {
        widgetView.applyValue(value);
    }

    public final void applyValue(int value) {
        GlfxParam param = getParam();
        if (param instanceof IntParam)
            ((IntParam) param).setVisual(value);
        else if (param instanceof FloatParam)
            ((FloatParam) param).setVisual(value);
        notifyCallback(true);
    }
}
