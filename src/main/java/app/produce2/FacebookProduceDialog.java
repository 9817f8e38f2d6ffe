/*
 * Produce dialog variant built from lists of profiles and file entries. Its views come from the
 * base class's common, profile and option initializers, and its two buttons are wired to the
 * matching cancel and next listeners. It acts as its own package checker, so share targets are
 * limited by action prefix.
 */
package app.produce2;

import android.app.Activity;

import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

public class FacebookProduceDialog extends ProduceDialogBase
        implements ProduceDialogBase.ExternalPackageChecker
{
    public FacebookProduceDialog(
            Activity activity, int layoutResId, DialogCallback callback,
            List<ProduceProfile> profiles, List<ProduceFiles> facebookFiles, String projectName)
    {
        super(activity, layoutResId, callback, profiles, facebookFiles, projectName);
    }

    /**
     * Limiting is always on here, so an action passes only if it starts with "com.facebook" and
     * not with "com.facebook.orca"; a null action gives false.
     */
    @Override
    public boolean isPackageAllowed(String action)
    {
        if (action == null) {
            return false;
        }
        return isPackageLimited() &&
               action.startsWith("com.facebook") &&
               !action.startsWith("com.facebook.orca");
    }

    @Override
    public void setupViews()
    {
        initCommonViews();
        initProfileViews();
        initOptionViews();
    }

    @Override
    public void setupListeners()
    {
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new FacebookCancelListener(this));
        rootView.findViewById(R.id.btn_next).setOnClickListener(new FacebookNextListener(this));
    }

    @Override
    public boolean isPackageLimited()
    {
        return true;
    }
}
