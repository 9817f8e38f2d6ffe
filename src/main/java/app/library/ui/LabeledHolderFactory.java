/*
 * Builds a LabeledUnitHolder for a cell view, as a ViewHolderCreator.
 */
package app.library.ui;

import android.view.View;

class LabeledHolderFactory implements ViewHolderCreator
{
    @Override
    public Object createViewHolder(View view)
    {
        return new UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder(view);
    }
}
