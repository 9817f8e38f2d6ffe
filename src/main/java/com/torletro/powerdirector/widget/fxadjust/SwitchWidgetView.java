/*
 * Shows a BoolParam as an on/off switch. updateName sets the switch from the param, and
 * applyChecked stores a new state in the param and calls notifyCallback. The switch's change
 * listener is a SwitchCheckListener that is given this widget.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import glfx.param.BoolParam;
import glfx.param.GlfxParam;
import app.effect.adjust.SwitchCheckListener;
import app.effect.adjust.ParamWidgetBase;

import com.torletro.powerdirector.DRA140414_02.R;

public class SwitchWidgetView extends ParamWidgetBase {

    public SwitchWidgetView(Context context) {
        super(context, null, null);
    }

    public SwitchWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, null, null);
    }

    /**
     * Static entry that forwards a checked state to applyChecked on the given widget.
     */
    public static void applyCheckedState(SwitchWidgetView view, boolean isChecked) {
        view.applyChecked(isChecked);
    }

    // === ParamWidgetBase methods ===

    @Override
    public <T extends GlfxParam> boolean supportsParam(T param) {
        return param instanceof BoolParam;
    }

    @Override
    public <T extends GlfxParam> void bindParam(T param) {
        BoolParam target = (BoolParam)getParam();
        BoolParam source = (BoolParam)param;

        // Only the value is copied; the bound param object stays the same.
        target.setValue(source.getValue());
    }

    @Override
    public View createRootView() {
        View root = LinearLayout.inflate(getContext(), R.layout.material_ea_widget_switch, this);
        return root;
    }

    // === ParamWidget methods ===

    @Override
    public void initViews() {
        super.initViews();

        toggle = (Switch)findViewById(R.id.ea_widget_parameter_switch);
        // initViews has to run before updateName, which reads toggle.
        toggle.setOnCheckedChangeListener(new SwitchCheckListener(this));
    }

    @Override
    public void updateName() {
        super.updateName();

        boolean state = ((BoolParam)getParam()).getValue();
        // setChecked runs the switch's change listener only when the state actually changes.
        toggle.setChecked(state);
    }

    // === Helper methods ===

    public final void applyChecked(boolean isChecked) {
        ((BoolParam) getParam()).setValue(isChecked);
        notifyCallback(true);
    }

    // === State variables ===

    public Switch toggle;

}
