/*
 * Edits one integer or float effect parameter through a text field and a seek bar that share a
 * whole-number display range [minValue, maxValue]. loadParameter rescales the stored values[0]
 * (measured from offset across range) into that display range, clamps it and pushes it into both
 * views through updateViews. User input goes the other way through applyValue, which rescales back
 * and notifies the change. Seek bar drags rewrite the text, the text watcher moves the seek bar
 * and applies valid in-range numbers, and losing focus clamps or restores the text before applying
 * it.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torletro.cesar.parameter.EffectParameter;
import com.torletro.cesar.parameter.FloatParameter;
import com.torletro.cesar.parameter.IntParameter;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.util.RangeInputFilter;
import com.torletro.powerdirector.widget.AdvEditText;

class NumberWidgetView extends AbsWidgetView {

    private AdvEditText editText;
    private SeekBar     seekBar;

    /**
     * Display-range values filled by loadParameter; seek bar progress is always stored as value
     * minus minValue.
     */
    private int currentValue;
    private int minValue;
    private int maxValue;
    /**
     * Set while the code itself writes the text, so the text watcher ignores that change.
     */
    private boolean updatingViews;

    public NumberWidgetView(Context context) {
        super(context);
    }

    public NumberWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Maps a displayed value back onto the parameter's internal range and notifies the change
    private void applyValue(int value) {
        if(effectParameter instanceof IntParameter) {            // Integer
            IntParameter nParam = (IntParameter)effectParameter;
            // The 1f factor forces float division before rounding; for example min 0, max 100,
            // range 255, offset 0 and value 50 give round(127.5) = 128, so values[0] becomes 128.
            int round = Math.round(1f*(value - nParam.min)*nParam.range / (nParam.max-nParam.min));
            nParam.values[0] = nParam.offset + round;
        } else if (effectParameter instanceof FloatParameter) {    // Float
            FloatParameter nParam = (FloatParameter)effectParameter;
            nParam.ensureRange();
            // Unlike the integer case the result is not rounded, so fractional stored values are
            // kept.
            float delta = (value - nParam.min)*nParam.range / (nParam.max-nParam.min);
            nParam.values[0] = nParam.offset + delta;
        }
        notifyParameterChanged(true);
    }

    @Override
    protected final View inflateLayout() {
        return inflate(getContext(), R.layout.material_ea_widget_number, this);
    }

    @Override
    protected final <T extends EffectParameter> boolean isSupportedParameter(T parameter) {
        return  parameter instanceof IntParameter ||
                parameter instanceof FloatParameter;
    }

    @Override
    protected final <T extends EffectParameter> void applyParameter(T parameter) {
        // Copies another parameter's value into this one, rescaling it from that parameter's
        // offset and range into this one's; the locals named min and newMin actually hold ranges.
        // The casts assume the incoming parameter is the same kind as effectParameter, otherwise
        // they throw ClassCastException.
        if(effectParameter instanceof IntParameter) {            // Integer
            int min    = ((IntParameter)effectParameter).range;
            int offset = ((IntParameter)effectParameter).offset;
            int newMin = ((IntParameter)parameter).range;
            int newOffset = ((IntParameter)parameter).offset;

            // An incoming range of 0 cannot be divided by, so the raw value is copied; otherwise
            // with incoming range 100, offset 0, value 40 and own range 255, offset 0 the integer
            // result is 40*255/100 = 102.
            if(newMin == 0) {
                ((IntParameter)effectParameter).values[0] = ((IntParameter)parameter).values[0];
            } else {
                ((IntParameter)effectParameter).values[0] = (((IntParameter)parameter).values[0]-newOffset)*min/newMin+offset;
            }

        } else if (effectParameter instanceof FloatParameter) {    // Float
            float min    = ((FloatParameter)effectParameter).range;
            float offset = ((FloatParameter)effectParameter).offset;
            float newMin = ((FloatParameter)parameter).range;
            float newOffset = ((FloatParameter)parameter).offset;

            if(newMin == 0) {
                ((FloatParameter)effectParameter).values[0] = ((FloatParameter)parameter).values[0];
            } else {
                ((FloatParameter)effectParameter).values[0] = (((FloatParameter)parameter).values[0]-newOffset)*min/newMin+offset;
            }

        }
    }

    @Override
    protected final void initViews() {
        super.initViews();

        editText = (AdvEditText)findViewById(R.id.ea_widget_parameter_edit);
        seekBar  = (SeekBar)findViewById(R.id.ea_widget_parameter_seek_bar);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips text set by updateViews or the error recovery below, so loading does not
                // write the value straight back.
                if(updatingViews)
                    return;
                // Partial input such as "-" throws NumberFormatException and is ignored here; the
                // focus listener settles it later.
                try {
                    int value;
                    // An emptied field falls back to the hint, which updateViews sets to the
                    // loaded value.
                    if(s.toString().equals("")) {
                        value = Integer.parseInt(editText.getHint().toString());
                    } else {
                        value = Integer.parseInt(s.toString());
                        // Out-of-range numbers are ignored while typing and only clamped when the
                        // field loses focus.
                        if(value < minValue || value > maxValue)
                            return;
                    }
                    seekBar.setProgress(Math.max(value - minValue, 0));
                    applyValue(value);

                } catch (NumberFormatException e) {

                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 0 is what an Enter key without an IME action reports; clearing focus
                // routes the commit through the focus listener, and returning false leaves default
                // handling in place.
                if(EditorInfo.IME_ACTION_DONE == actionId || actionId == 0) {
                    v.clearFocus();
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Float.parseFloat accepts decimals and the cast truncates toward zero, so "12.7"
                // becomes 12. With min 0 and max 100, "150" becomes 100 and the text is rewritten.
                // These setText calls are not guarded by updatingViews, so the watcher also
                // applies the rewritten value.
                if(!hasFocus && v instanceof EditText) {
                    try {
                        int value;
                        if(((EditText)v).getText().toString().equals("")) {
                            value = (int)Float.parseFloat(editText.getHint().toString());
                            editText.setText(editText.getHint());
                        } else {
                            value = (int)Float.parseFloat(((EditText)v).getText().toString());
                            if(minValue > value) {
                                value = minValue;
                                editText.setText(String.valueOf(value));
                            }

                            if(maxValue < value) {
                                value = maxValue;
                                editText.setText(String.valueOf(value));
                            }
                        }
                        seekBar.setProgress(Math.max(value - minValue, 0));
                        applyValue(value);

                    } catch (NumberFormatException e) {
                        // Unparseable text is replaced by the value the seek bar still holds; the
                        // flag keeps the watcher from applying it again.
                        updatingViews = true;
                        editText.setText(String.valueOf(minValue + seekBar.getProgress()));
                        updatingViews = false;
                    }
                    // The keyboard is hidden on every focus loss from this field, whether or not
                    // the text parsed.
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        editText.setOnActionListener(new AdvEditText.OnActionListener() {
            @Override
            public boolean onDone() {
                // Routes the done action through focus loss so the value is clamped and committed
                // in one place.
                editText.clearFocus();
                return true;
            }

            @Override
            public boolean onCancel() {
                return false;
            }

            @Override
            public void onDismiss() {

            }
        });

        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the text; the resulting watcher call applies the value,
                // while programmatic progress changes in updateViews do not loop back.
                if(fromUser) {
                    editText.setText(String.valueOf(minValue+progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void updateViews() {
        // setText fires the text watcher; the flag keeps loading from writing currentValue back
        // to the parameter.
        updatingViews = true;
        editText.setText(String.valueOf(currentValue));
        updatingViews = false;
        // The hint is set after the guarded setText and becomes the fallback when the user empties
        // the field.
        editText.setHint(String.valueOf(currentValue));
        editText.setFilters(new InputFilter[]{new RangeInputFilter(-999,999)});

        // The seek bar always starts at 0, so its max is the span; for example min -50, max 50 and
        // value 10 give max 100 and progress 60.
        seekBar.setMax(maxValue-minValue);
        seekBar.setProgress(currentValue-minValue);
    }

    @Override
    protected final void loadParameter() {
        super.loadParameter();
        if(effectParameter instanceof IntParameter) {            // Integer
            IntParameter nParam = (IntParameter)effectParameter;
            minValue = nParam.min;
            maxValue = nParam.max;

            // Inverse of applyValue: values[0] 128, offset 0, range 255, min 0, max 100 give
            // round(12800/255) = round(50.196) = 50. The clamp keeps stored values outside offset
            // to offset+range inside the display range.
            int value = (Math.round((1f*(nParam.values[0] - nParam.offset)*(nParam.max-nParam.min)) / (float)nParam.range)) + nParam.min;
            currentValue = Math.min(nParam.max, Math.max(nParam.min, value));
            updateViews();

        } else if (effectParameter instanceof FloatParameter) {    // Float
            FloatParameter nParam = (FloatParameter)effectParameter;
            nParam.ensureRange();
            minValue = nParam.min;
            nParam.ensureRange();
            maxValue = nParam.max;

            nParam.ensureRange();
            // Same rescaling as the integer branch, rounded to the nearest whole display value and
            // then clamped.
            int value = (Math.round((nParam.values[0] - nParam.offset)*(nParam.max-nParam.min) / (float)nParam.range)) + nParam.min;
            currentValue = Math.min(nParam.max, Math.max(nParam.min, value));
            updateViews();
        }
    }

}
