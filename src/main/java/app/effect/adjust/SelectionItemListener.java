/*
 * Forwards the spinner's chosen position to the selection widget; clearing the selection leaves
 * the widget unchanged.
 */
package app.effect.adjust;

import android.view.View;
import android.widget.AdapterView;

import com.torletro.powerdirector.widget.fxadjust.SelectionWidgetView;

public class SelectionItemListener implements AdapterView.OnItemSelectedListener {
    public final SelectionWidgetView view;

    public SelectionItemListener(SelectionWidgetView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // this.view is needed here because the view parameter shadows the field and refers to the
        // selected row.
        SelectionWidgetView.selectIndex(this.view, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
