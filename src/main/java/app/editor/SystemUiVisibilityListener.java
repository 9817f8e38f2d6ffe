package app.editor;

import android.view.View;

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
        if ((visibility & 4) == 0) {
            if (BaseActivity.checkClNavigation(activity)) {
                /* re-apply sticky immersive full screen */
                view.setSystemUiVisibility(5894);
            } else {
                /* drop SYSTEM_UI_FLAG_IMMERSIVE_STICKY */
                if ((visibility & 4096) != 0) {
                    // XOR clears the bit only because it was tested as set first.
                    visibility ^= 4096;
                }

                /* drop SYSTEM_UI_FLAG_HIDE_NAVIGATION */
                if ((visibility & 2) != 0) {
                    visibility ^= 2;
                }

                view.setSystemUiVisibility(visibility);
            }
        }
    }

}
