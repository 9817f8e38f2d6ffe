/*
 * Base activity for feedback screens that wires up a shared top bar and handles leaving the
 * screen. setTopBarTitle looks up the top-bar fragment lazily, sets its title, registers this
 * activity as its listener and shows the back button, so the bar's back press then goes through
 * returnToParent. returnToParent uses isOnlyActivityInTask to decide whether another screen must
 * be started before finishing. showDialog shows a one-button confirmation dialog, but only when
 * isActiveForAds returns true.
 */
package app.feedback.post;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.editor.BaseActivity;
import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.feedback.EditFeedbackActivity;
import com.torletro.powerdirector.feedback.TopBarFragment;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements TopBarFragment.TopBarListener {
    public static final String TAG = "l";
    public TopBarFragment topBarFragment = null;

    /**
     * Caches the fragment after the first lookup that finds it; a null result is not cached, so
     * later calls repeat the lookup.
     */
    public TopBarFragment getTopBarFragment() {
        if (topBarFragment == null) {
            topBarFragment = (TopBarFragment) getFragmentManager().findFragmentById(R.id.fragment_topbar_panel);
        }

        return topBarFragment;
    }

    // When this is the only activity in the task, start the launcher activity (or the feedback editor) first; always finishes
    public boolean returnToParent() {
        if (isOnlyActivityInTask(this)) {
            // Compares exact class names, so a subclass of EditFeedbackActivity takes the else
            // branch and starts the editor again.
            if (getClass().getName().equals(EditFeedbackActivity.class.getName())) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                overridePendingTransition(R.anim.page_back_enter,
                                          R.anim.page_back_exit);
            } else {
                startActivity(new Intent(this, EditFeedbackActivity.class));
                overridePendingTransition(R.anim.page_back_enter,
                                          R.anim.page_back_exit);
            }

        }
        // Finishing happens on every path, and the method always returns true.
        finish();

        return true;
    }

    public void setTopBarTitle(int resTitle) {
        TopBarFragment frag = getTopBarFragment();
        // With no top-bar fragment in the layout, the title, listener and back button are all
        // skipped.
        if (frag != null) {
            String title = getString(resTitle);
            frag.setTitle(title);
            frag.addListener(this);
            frag.showBackButton();
        }
    }

    // Implement TopBarListener
    @Override
    public void onBack() {
        returnToParent();
    }

    // True when the given activity is the only activity in the topmost task
    public static boolean isOnlyActivityInTask(Activity context) {
        boolean isOnly = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first entry of the returned list is examined; any exception, such as an
            // empty list or a missing service, is logged and leaves the result false.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

            // Both must hold: the task has exactly one activity and its top activity has this
            // activity's class name; a subclass or another class on top gives false.
            if (taskList.get(0).numActivities == 1
                    && taskList.get(0).topActivity.getClassName().equals(context.getClass().getName())) {
                isOnly = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return isOnly;
    }

    public void showDialog(String message, String title) {
        // When isActiveForAds returns false the dialog is skipped without notice.
        if (!isActiveForAds()) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContent(message);
        dialog.setTitle(title);
        // Only the first button slot gets a listener, an ActionClickListener bound to this
        // activity; the other three slots are null.
        dialog.setButtons(new ActionClickListener(this), null, null, null);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The right top-bar button does nothing on these screens.
     */
    @Override
    public void onRightBtnClick(View v) {
    }
    // End of Implementing TopBarListener
}
