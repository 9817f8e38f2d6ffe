/*
 * Shows a SelectionParam as a spinner of its options. updateName refills the spinner with the
 * localized option names and selects the param's index. applySelection writes a chosen index back
 * and calls notifyCallback. The spinner's item listener is a SelectionItemListener that is given
 * this widget.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import glfx.param.SelectionParam;
import glfx.param.GlfxParam;
import app.effect.adjust.SelectionItemListener;
import app.effect.adjust.ParamWidgetBase;

import com.torletro.powerdirector.DRA140414_02.R;

public class SelectionWidgetView extends ParamWidgetBase {

    public SelectionWidgetView(Context context) {
        super(context, null, null);
    }

    public SelectionWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, null, null);
    }

    /**
     * Static entry that forwards an index to applySelection on the given widget.
     */
    public static void selectIndex(SelectionWidgetView view, int index) {
        view.applySelection(index);
    }

    // === ParamWidgetBase methods ===

    @Override
    public <T extends GlfxParam> boolean supportsParam(T param) {
        return param instanceof SelectionParam;
    }

    @Override
    public <T extends GlfxParam> void bindParam(T param) {
        SelectionParam target = (SelectionParam)getParam();
        SelectionParam source = (SelectionParam)param;

        target.setIndex(source.getSelectedIndex());
    }

    @Override
    public View createRootView() {
        View root = LinearLayout.inflate(getContext(), R.layout.material_ea_widget_selection, this);
        return root;
    }

    // === ParamWidget methods ===

    @Override
    public void initViews() {
        super.initViews();

        spinner = (Spinner)findViewById(R.id.ea_widget_parameter_spinner);
        // initViews has to run before updateName, which uses the spinner.
        spinner.setOnItemSelectedListener(new SelectionItemListener(this));
    }

    @Override
    public void updateName() {
        super.updateName();
        refreshSpinner();
    }

    // === Helper methods ===

    public final void applySelection(int index) {
        ((SelectionParam) getParam()).setIndex(index);
        notifyCallback(true);
    }

    public final String[] getLocalizedItems() {
        String[] names = ((SelectionParam)getParam()).getOptions();
        // Localized names keep the options' order and count, so a spinner position equals the
        // param's index.
        String[] localizedNames = new String[names.length];
        for (int i = 0; i < names.length; ++i) {
            localizedNames[i] = resolveString(names[i]);
        }
        return localizedNames;
    }

    public final void refreshSpinner() {
        String[] items = getLocalizedItems();

        // A new adapter is built on every updateName, so the spinner reflects the options the
        // param holds at that moment.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                getContext(), R.layout.material_spinner_item, items);
        arrayAdapter.setDropDownViewResource(R.layout.material_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The selection is set after the adapter so that the index refers to the new items.
        spinner.setSelection(((SelectionParam)getParam()).getSelectedIndex());
    }

    // === State variables ===

    public Spinner spinner;

}
