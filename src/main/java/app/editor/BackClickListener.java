/*
 * Click handler that forwards any click to the owning activity's onBackPressed, acting like the
 * back key.
 */
package app.editor;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final BaseActivity owner;

    public BackClickListener(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onBackPressed();
    }
}
