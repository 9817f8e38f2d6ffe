package app.base;

import android.app.DialogFragment;

/**
 * Base of the app's dialogs and full-screen dialog pages. The dialogs call only the platform
 * DialogFragment members (show, dismiss, dismissAllowingStateLoss, setCancelable, getDialog,
 * getActivity), and the hosts reach them through getFragmentManager().
 */
public class BaseDialogFragment extends DialogFragment {
}
