/*
 * Handles a tap on a profile radio button. It finds the panel's profile RadioGroup and reads the
 * ProduceProfile tagged on the checked button. That profile goes first to the panel and then to
 * the callback.
 */
package app.produce2;

import android.view.View;
import android.widget.RadioGroup;

import app.iap.TextFitUtil;
import app.produce.profile.ProduceProfile;

import com.torletro.powerdirector.DRA140414_02.R;

public class ProfileSelectListener implements View.OnClickListener {
    public final ProduceDialogBase panel;

    public ProfileSelectListener(ProduceDialogBase panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        TextFitUtil.isRapidClick();

        RadioGroup radios = (RadioGroup) panel.rootView.findViewById(panel.getProfileGroupId());
        // A panel whose layout lacks the group ignores the tap.
        if (radios == null) {
            return;
        }

        // With nothing checked the id is -1, so findViewById returns null and no profile is
        // reported. A checked button without the tag also reports nothing.
        View selected = radios.findViewById(radios.getCheckedRadioButtonId());
        ProduceProfile profile = selected == null ? null :
                (ProduceProfile) selected.getTag(R.id.produce_profile);

        if (profile != null) {
            panel.onProfileChecked(profile);
        }
        if (panel.callback != null && profile != null) {
            panel.callback.onProfileChanged(panel, profile);
        }
    }
}
