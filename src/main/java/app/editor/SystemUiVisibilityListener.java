package app.editor;

import android.view.View;

/**
 * Reacts when the status bar is shown. Depending on checkClNavigation, it either sets a fixed flag
 * value on the view or reapplies the reported flags without sticky immersive and hidden
 * navigation.
 */
public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
    public final BaseActivity activity;
    public final View view;

    public SystemUiVisibilityListener(BaseActivity owner, View view)
    {
        this.activity = owner;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        /* SYSTEM_UI_FLAG_FULLSCREEN cleared: the status bar is shown */
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            if (BaseActivity.checkClNavigation(activity)) {
                /* re-apply sticky immersive full screen */
                view.setSystemUiVisibility(5894);
            } else {
                /* drop SYSTEM_UI_FLAG_IMMERSIVE_STICKY */
                if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0) {
                    // XOR is applied only after the bit is found set, so it always clears that
                    // bit. For example, 0x1002 becomes 0x0002 after this step and 0 after the
                    // next.
                    visibility ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                /* drop SYSTEM_UI_FLAG_HIDE_NAVIGATION */
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                    visibility ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }

                view.setSystemUiVisibility(visibility);
            }
        }
    }

}
