/*
 * Click listener that forwards every click on its view to the host activity's onBackPressed.
 */
package app.editor;

import android.view.View;

public class BackPressedListener implements View.OnClickListener {

    public final BaseActivity host;

    public BackPressedListener(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onBackPressed();
    }
}
