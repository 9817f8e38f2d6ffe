/*
 * Click handler for a group row's delete button; when the row's adapter is a ColorPresetAdapter it
 * opens that group's confirmation dialog, and otherwise the click does nothing.
 */
package app.ui.colorpreset;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class DeleteButtonListener implements View.OnClickListener {
    public final FlexibleAdapter adapter;
    public final ColorPresetGroupItem group;

    public DeleteButtonListener(ColorPresetGroupItem group, FlexibleAdapter adapter) {
        this.group = group;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter instanceof ColorPresetAdapter) {
            ((ColorPresetAdapter) adapter).showDeleteDialog(group);
        }
    }
}
