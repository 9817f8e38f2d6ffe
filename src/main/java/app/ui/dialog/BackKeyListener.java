/*
 * Handles the back key for a PromotionDialog. On key release it runs the dialog's click listener,
 * if one is set, and then dismisses the dialog half a second later.
 */
package app.ui.dialog;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

public class BackKeyListener implements View.OnKeyListener {

    final PromotionDialog owner;

    BackKeyListener(PromotionDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if(owner.clickListener != null) {
                        owner.clickListener.onClick(v);
                    }
                    // The dismiss goes through DismissRunnable after 500 ms, on a Handler bound to
                    // the calling thread's looper.
                    new Handler().postDelayed(new DismissRunnable(this),500);
                }
                // Back is consumed on both down and up, so default back handling never runs; other
                // keys return false.
                ret = true;
                break;
        }
        return ret;
    }

}
