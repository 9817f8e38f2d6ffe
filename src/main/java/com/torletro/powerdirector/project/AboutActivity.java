/*
 * About screen that fills in version and build number, wires back, legal-document and
 * shopping-cart controls to listener objects, and registers a global layout listener on the root
 * content view. The cart button's visibility depends on a tag-manager setting and on
 * shouldShowUpgradeDialog, and is recomputed on every resume. Back always returns RESULT_OK to the
 * caller.
 */
package com.torletro.powerdirector.project;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.BaseActivity;
import app.tagmanager.TagContainerManager;
import app.project.ui.AboutBackClickListener;
import app.project.ui.AboutEulaListener;
import app.project.ui.AboutLayoutListener;
import app.project.ui.AboutOpenSourceLicenseListener;
import app.project.ui.AboutPrivacyPolicyListener;
import app.project.ui.AboutShoppingCartListener;
import app.project.ui.backup.BackupManager;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class AboutActivity extends BaseActivity {
    public ImageView shoppingCartButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupViews();
    }

    /**
     * Each step looks its view up by id and skips it when absent; the build-info and legal-button
     * steps swallow their own exceptions, so a failure there does not stop the later steps.
     */
    public final void setupViews() {
        showBuildInfo();

        setupBackButton();
        setupShoppingCart();
        setupEulaButton();
        setupPrivacyButton();
        setupOpenSourceButton();

        setupLayoutListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluates the cart condition on each return to the screen, so a changed tag-manager
        // value or upgrade condition is picked up without recreating the activity.
        updateCartVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller receives RESULT_OK.
        finishWithResult(AboutActivity.RESULT_OK);
    }

    public final void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public final boolean isCartEnabled() {
        String isShowConfig = TagContainerManager.getString("is_show_cart_in_setting_page");
        // An empty setting shows the cart, and so does any value other than exactly "false"; the
        // comparison is case-sensitive, so "False" still shows it.
        boolean isShow = StringUtils.isEmpty(isShowConfig) || !isShowConfig.equals("false");
        return isShow && shouldShowUpgradeDialog();
    }

    public final void setupBackButton() {
        View backButton = findViewById(R.id.back_button);
        if (backButton != null)
            backButton.setOnClickListener(new AboutBackClickListener(this));
    }

    public final void setupEulaButton() {
        try {
            ImageButton eulaButton = (ImageButton) findViewById(R.id.arrow_EULA);
            if (eulaButton != null)
                eulaButton.setOnClickListener(new AboutEulaListener(this));
        } catch (Exception e) {}
    }

    public final void setupLayoutListener() {

        // Takes the first child of the window's content frame, which is the root inflated by
        // setContentView; getChildAt returns null when there is none.
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // A listener is only added to a live ViewTreeObserver, because adding one to a dead
        // observer throws.
        if (layout != null && layout.getViewTreeObserver().isAlive()) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new AboutLayoutListener(this, layout));
        }
    }

    public final void setupOpenSourceButton() {
        try {
            ImageButton openSourceButton = (ImageButton) findViewById(R.id.arrow_openSourceLicense);
            if (openSourceButton != null)
                openSourceButton.setOnClickListener(new AboutOpenSourceLicenseListener(this));
        } catch (Exception e) {}
    }

    public final void setupPrivacyButton() {
        try {
            ImageButton privacyButton = (ImageButton) findViewById(R.id.arrow_privacyPolicy);
            if (privacyButton != null)
                privacyButton.setOnClickListener(new AboutPrivacyPolicyListener(this));
        } catch (Exception e) {}
    }

    public final void showBuildInfo() {
        try {
            TextView buildVerTextView = (TextView) findViewById(R.id.textBuildVer);
            if (buildVerTextView != null) {
                // With backups enabled the suffix is appended after one space, so name N and
                // suffix S display as "N S".
                if(BackupManager.isBackupEnabled()) {
                    buildVerTextView.setText(App.getVersionName() + " " + App.getVersionSuffix());
                } else {
                    buildVerTextView.setText(App.getVersionName());
                }
            }
            TextView buildNumberTextView = (TextView) findViewById(R.id.textBuildNumber);
            if (buildNumberTextView != null) {
                // Reads this package's versionCode; getPackageInfo throws if the package is not
                // found, which the surrounding catch absorbs, leaving the build number text
                // unchanged.
                PackageInfo pinfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                buildNumberTextView.setText(String.valueOf(pinfo.versionCode));
            }
        } catch (Exception e) {}
    }

    public final void setupShoppingCart() {
        shoppingCartButton = (ImageView) findViewById(R.id.shopping_cart);
        if (shoppingCartButton != null) {
            shoppingCartButton.setOnClickListener(new AboutShoppingCartListener(this));
            updateCartVisibility();
        }
    }

    public final void updateCartVisibility() {
        if (shoppingCartButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so neighbouring views do not
            // move when it toggles.
            shoppingCartButton.setVisibility(isCartEnabled() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
