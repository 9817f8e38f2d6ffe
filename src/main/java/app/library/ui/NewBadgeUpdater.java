/*
 * Shows or hides the cell's new badge according to the preset's isNewBadgeVisible, then
 * invalidates the cell.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import app.editor.items.ColorPresetItem;

import com.torletro.powerdirector.DRA140414_02.R;

class NewBadgeUpdater implements Runnable
{
    private final LibraryAdapter3 owner;
    private final View view;
    private final ColorPresetItem unit;

    NewBadgeUpdater(LibraryAdapter3 owner, View view, ColorPresetItem unit)
    {
        this.owner = owner;
        this.view = view;
        this.unit = unit;
    }

    @Override public void run()
    {
        ImageView newBadge = (ImageView) view.findViewById(R.id.library_unit_new);
        if (unit.isNewBadgeVisible())
        {
            newBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the badge's space, so the cell layout does not
            // shift when the badge toggles.
            newBadge.setVisibility(View.INVISIBLE);
        }
        view.invalidate();
    }
}
