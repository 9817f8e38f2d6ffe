/*
 * Share panel variant of the produce dialog. It fills the profile and storage lists and the detail
 * panels, and hides itself on cancel. On next it starts the pre-produce and export flow through
 * ShareClickListener and ShareTask. As an ExternalPackageChecker it places no limit on target
 * apps.
 */
package app.produce2;

import android.app.Activity;

import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

public class SharePanel extends ProduceDialogBase implements ProduceDialogBase.ExternalPackageChecker {
    public SharePanel(final Activity activity, final int rootResId, final DialogCallback callback, final List<ProduceProfile> profiles, final List<ProduceFiles> storages, final String defaultFileName) {
        super(activity, rootResId, callback, profiles, storages, defaultFileName);
    }

    @Override
    public void setupViews() {
        // Unlike the movie panel, this panel has no file name field and no title setup.
        setupProfileList();
        setupStorageList();
        setupDetailPanels();
    }

    @Override
    public void setupListeners() {
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new CancelPanelListener(this));
        rootView.findViewById(R.id.btn_next).setOnClickListener(new ShareClickListener(this));
    }

    @Override
    public boolean isPackageLimited() {
        // The share panel offers every app, so isPackageAllowed is not consulted.
        return false;
    }

    @Override
    public boolean isPackageAllowed(String name) {
        // Returns true for any name, null included.
        return true;
    }
}
