/*
 * Builds a holder object for a row view; the return type is Object, so callers must cast it.
 */
package app.library.ui;

import android.view.View;

public interface ViewHolderCreator {
    Object createViewHolder(View view);
}
