/*
 * Static helpers that put a retry dialog or a waiting-cursor fragment into an activity's container
 * and later remove it, plus pass-throughs to the network cache. The two static fields remember the
 * fragment most recently created by each show method. The matching hide method removes that
 * instance and clears the field, so show and hide must be paired, and only one fragment of each
 * kind is tracked at a time. Work is skipped for a null activity or a null fragment manager.
 */
package app.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import app.network.cache.CacheStore;
import app.network.NetworkManager;
import app.notice.ui.RetryDialogFragment;
import app.promotion.PromotionFacade;
import app.ui.dialog.WaitingCursorDialog;

public class FragmentHelper {
    public static final String TAG = "c";
    public static RetryDialogFragment dialogFragment;
    public static WaitingCursorDialog fragment;

    public static boolean isNoticeAvailable(CacheStore.ItemType itemType) {
        boolean isAvailable = NetworkManager.getInstance().getCache().isAvailable(itemType);
        if(itemType == CacheStore.ItemType.NoticeItem) {
            // For notice items, a pending notice promotion also makes notices available, even when
            // the cache reports none.
            isAvailable |= PromotionFacade.getNoticePromotion().hasPendingPromote();
        }
        return isAvailable;
    }

    public static void hideDialog(Activity activity) {
        if (activity != null) {
            if (dialogFragment != null) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                // Returning here keeps dialogFragment set, so a later call can still remove it.
                if(fragmentManager == null)
                    return;
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();

                dialogFragment = null;
            }
        }
    }

    public static void postEvent(CacheStore.ViewType event) {
        NetworkManager.getInstance().getCache().handleEvent(event);
    }

    // Shows a retry dialog in the given container.
    public static void showDialog(Activity activity, View.OnClickListener onClickListener, int containerId, String errorDescription) {
        if(activity == null)
            return;
        // The field is set before the checks below, so it refers to the new dialog even when the
        // commit is skipped.
        dialogFragment = new RetryDialogFragment();
        dialogFragment.setRetryListener(onClickListener);

        if(errorDescription != null && !errorDescription.isEmpty())
            dialogFragment.setErrorDescription(errorDescription);

        FragmentManager fragmentManager = activity.getFragmentManager();
        if(fragmentManager == null)
            return;

        // A finishing activity gets no transaction. Commit failures, such as a commit after state
        // was saved, are logged rather than thrown.
        if(!activity.isFinishing()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(containerId,dialogFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    // Shows a waiting cursor in the given container.
    public static void showFragment(Activity activity, int containerId) {
        if (activity != null) {
            fragment = new WaitingCursorDialog();
            FragmentManager fragmentManager = activity.getFragmentManager();
            if(fragmentManager == null)
                return;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(containerId, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns true only when the removal commit succeeds; if commit throws, fragment stays set so
     * a later call can retry.
     */
    public static boolean hideFragment(Activity activity) {
        if (activity != null) {
            if (fragment != null) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                if(fragmentManager == null)
                    return false;
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                try {
                    fragmentTransaction.commit();
                    fragment = null;
                    return true;
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
        return false;
    }

}
