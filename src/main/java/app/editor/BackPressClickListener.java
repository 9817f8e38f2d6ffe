/*
 * Routes a view click to the host's back-press handling, as if the system back key were pressed.
 */
package app.editor;

import android.view.View;

public class BackPressClickListener implements View.OnClickListener {
    public final BaseActivity host;

    public BackPressClickListener(BaseActivity baseActivity) {
        this.host = baseActivity;
    }

    @Override
    public void onClick(View view) {
        this.host.onBackPressed();
    }
}
