package app.ui.colorpreset;

import android.view.View;

import e.a.b.j_2;

public class DeleteButtonListener implements View.OnClickListener {
    public final j_2 adapter;
    public final ColorPresetGroupItem group;

    public DeleteButtonListener(ColorPresetGroupItem group, j_2 adapter) {
        this.group = group;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Clicks from other adapter types are ignored. Only ColorPresetAdapter shows the delete
        // dialog.
        if (adapter instanceof ColorPresetAdapter) {
            ((ColorPresetAdapter) adapter).showDeleteDialog(group);
        }
    }
}
