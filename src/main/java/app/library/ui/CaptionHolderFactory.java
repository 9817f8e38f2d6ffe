/*
 * Builds a CaptionHolder for a cell view, as a ViewHolderCreator.
 */
package app.library.ui;

import android.view.View;

class CaptionHolderFactory implements ViewHolderCreator
{
    @Override
    public Object createViewHolder(View view)
    {
        return new UnitViewHelper.CaptionUnitAdapter.CaptionHolder(view);
    }
}
