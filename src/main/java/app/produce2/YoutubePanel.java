/*
 * YouTube upload variant of the produce dialog. It fills the profile and storage lists and the
 * detail panels, hides itself on cancel, and on next starts the pre-produce and export flow
 * through YoutubeNextListener and YoutubeTask. As an ExternalPackageChecker it restricts target
 * apps to YouTube packages.
 */
package app.produce2;

import android.app.Activity;

import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

public class YoutubePanel extends ProduceDialogBase implements ProduceDialogBase.ExternalPackageChecker {
    public YoutubePanel(final Activity activity, final int rootResId, final DialogCallback callback, final List<ProduceProfile> profiles, final List<ProduceFiles> storages, final String defaultFileName) {
        super(activity, rootResId, callback, profiles, storages, defaultFileName);
    }

    @Override
    public boolean isPackageLimited() {
        return true;
    }

    @Override
    public boolean isPackageAllowed(String name) {
        if (name == null) {
            return false;
        }

        // This is a prefix match: "com.google.android.youtube" and any name extending that prefix
        // pass, while "com.example.player" fails. isPackageLimited is always true here, so the
        // prefix alone decides.
        return isPackageLimited() && name.startsWith("com.google.android.youtube");
    }

    @Override
    public void setupViews() {
        setupProfileList();
        setupStorageList();
        setupDetailPanels();
    }

    @Override
    public void setupListeners() {
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new YoutubeCancelListener(this));
        rootView.findViewById(R.id.btn_next).setOnClickListener(new YoutubeNextListener(this));
    }
}
