/*
 * A cancelable ConfirmDialog that takes its title and content from the post-purchase upgrade
 * strings, set once the base onCreate has run.
 */
package app.ui.dialog;

import android.os.Bundle;

import com.torletro.powerdirector.DRA140414_02.R;

public class PostPurchaseDialog extends ConfirmDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.IAP_Upgrade_postpurchase_title));
        setContent(getString(R.string.IAP_Upgrade_desc_postpurchse));
        setCancelable(true);
    }

}
