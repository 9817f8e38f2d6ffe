/*
 * Click handler that either opens the effect panel or, when the capability check fails, shows a
 * confirm dialog instead. The popup menu is dismissed on both paths, and nothing happens once the
 * activity reference is cleared.
 */
package app.core;

import android.view.View;

import app.iap.DeviceCapabilityManager;
import app.iap.ProUtil;
import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class ChipsetCheckClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public ChipsetCheckClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity == null) {
            return;
        }
        // The PiP video library needs both PiP support and premium. If either is missing, the
        // dialog below is shown instead.
        if (DeviceCapabilityManager.isPipAvailable() && ProUtil.isPremium()) {
            // On this path the panel opens first and the menu is dismissed afterwards; on the
            // dialog path the menu is dismissed before the dialog is built.
            activity.showEffectPanel();
            EditorToolbarController.getPopupMenu(owner).dismiss();
            return;
        }
        EditorToolbarController.getPopupMenu(owner).dismiss();
        // The dialog takes the app name as its title, a content text and a link with its label,
        // and one OK button whose listener dismisses it. setCancelable(false) stops back presses
        // and outside touches from closing it.
        ConfirmDialog beta = new ConfirmDialog();
        beta.setTitle(App.getAppContext().getString(R.string.app_name));
        beta.setContent(App.getAppContext().getString(R.string.unsupported_soc));
        beta.setLink(App.getAppContext().getString(R.string.link_check_soc), App.getAppContext().getString(R.string.learning_link_check_soc));
        beta.setButtons(new SocDialogDismissListener(this, beta), null, null, null);
        beta.setCancelable(false);
        beta.setButtonTextRes(Integer.valueOf(R.string.btn_ok), null, null, null);
        // Shown through the activity's fragment manager with no tag.
        beta.show(activity.getFragmentManager(), null);
    }
}
