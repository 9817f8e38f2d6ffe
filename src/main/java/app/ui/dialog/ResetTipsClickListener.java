/*
 * Click handler that resets every tip through the settings helper, clears two stored UHD-import
 * conversion choices from the activity's private preferences, then shows a confirmation toast.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ResetTipsClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public ResetTipsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SettingsFragment.getHelper(fragment).resetAll(true);
        SharedPreferences pref = fragment.getActivity().getPreferences(Context.MODE_PRIVATE);
        // Each key is edited only if it exists. On SharedPreferences.Editor, putString with null
        // removes the key.
        if (pref.contains("FragmentTagVideoConversion_ImportUHDToMaster"))
            pref.edit()
                .putString("FragmentTagVideoConversion_ImportUHDToMaster", null)
                .apply();
        if (pref.contains("FragmentTagVideoConversion_ImportUHDToPiP"))
            pref.edit()
                .putString("FragmentTagVideoConversion_ImportUHDToPiP", null)
                .apply();
        App.showShortToast(App.getStringRes(R.string.settings_reset_all_tips_done));
    }
}
