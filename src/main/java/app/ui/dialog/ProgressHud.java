/*
 * A small centered progress dialog with a spinning image and an optional message, built by
 * showHud. With a positive delay, showHud does not call show; it schedules the ShowDialogRunnable
 * held in dismissTask after that many milliseconds. dismiss removes any pending post before
 * closing.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class ProgressHud extends Dialog {

    /**
     * Created by dismissAfter on the calling thread's looper and dropped by dismiss; null means no
     * post is pending.
     */
    private Handler handler = null;
    private Runnable dismissTask = new ShowDialogRunnable(this);

    public ProgressHud(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Rescheduling removes the earlier post first, so only the latest delay counts. For example,
     * calls with 500 and then 200 run the task once, 200 ms after the second call.
     */
    public void dismissAfter(long showDelay) {
        if(handler != null) {
            handler.removeCallbacks(dismissTask);
        }
        else {
            handler = new Handler();
        }
        handler.postDelayed(dismissTask, showDelay);
    }

    @Override
    public void dismiss() {
        // The pending post is removed first, so it does not run after this dismiss.
        if(handler != null) {
            handler.removeCallbacks(dismissTask);
            handler = null;
        }
        super.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost, and restarts the rotation from the beginning
        // each time.
        ImageView imageView = (ImageView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.progress_hud_spinnerImageView);
        Animation spinnerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.waiting_rotate);
        imageView.startAnimation(spinnerAnimation);
    }

    public static ProgressHud showHud(Context context, CharSequence message, boolean indeterminate, long dismissDelay, DialogInterface.OnCancelListener cancelListener) {
        ProgressHud dialog = new ProgressHud(context, com.torletro.powerdirector.DRA140414_02.R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(com.torletro.powerdirector.DRA140414_02.R.layout.layout_progress_hud);
        // A null or empty message hides the text view completely.
        if(message == null || message.length() == 0) {
            dialog.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.progress_hud_message).setVisibility(View.GONE);
        }
        else {
            TextView txt = (TextView) dialog.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.progress_hud_message);
            txt.setText(message);
        }
        // The indeterminate flag becomes the cancelable flag: only true lets the back key cancel
        // the hud and reach cancelListener.
        dialog.setCancelable(indeterminate);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        LayoutParams lp = dialog.getWindow().getAttributes();
        // Light dimming behind the hud; the attributes are written back with setAttributes so the
        // window applies them.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        if(dismissDelay > 0) {
            dialog.dismissAfter(dismissDelay);
        }
        else {
            dialog.show();
        }
        return dialog;
    }

}
