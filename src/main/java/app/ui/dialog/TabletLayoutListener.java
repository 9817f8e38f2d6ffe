/*
 * Global-layout listener that, when the IS_TABLET boolean resource is true, sizes the audio mixing
 * dialog's root view to two thirds of the display height and centres it; otherwise it does
 * nothing. It reapplies the same params on each global layout pass it receives. The fragment must
 * still be attached, since its activity supplies the resources and the window manager.
 */
package app.ui.dialog;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torletro.powerdirector.DRA140414_02.R;

public class TabletLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AudioMixingDialog fragment;

    public TabletLayoutListener(AudioMixingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        boolean isTablet = fragment.getActivity().getResources().getBoolean(R.bool.IS_TABLET);
        if (isTablet) {
            // The cast requires the root view's layout params to be FrameLayout params, or it
            // throws.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AudioMixingDialog.getRootView(fragment).getLayoutParams();
            WindowManager windowManager = fragment.getActivity().getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Multiplying before dividing keeps precision in integer math: a 1920-pixel display
            // gives 1920 * 2 / 3 = 1280.
            params.height = displayMetrics.heightPixels * 2 / 3;
            params.gravity = Gravity.CENTER;
            AudioMixingDialog.getRootView(fragment).setLayoutParams(params);
        }
    }
}
