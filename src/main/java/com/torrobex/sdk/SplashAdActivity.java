/*
 * Hosts an ad screen on a FragmentActivity by handing each lifecycle event to an ActivityAdHelper
 * made for this activity, and tells I2WAPI when the activity resumes or pauses. onDestroy destroys
 * the helper and drops it, and afterwards the guarded callbacks skip it.
 */
package com.torrobex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.in2wow.sdk.ActivityAdHelper;

public class SplashAdActivity  extends FragmentActivity {

    private ActivityAdHelper adHelper = null;

    /**
     * Built in the constructor, before onCreate, so the helper exists for every lifecycle call.
     */
    public SplashAdActivity() {
        this.adHelper = new ActivityAdHelper(this);
    }

    public I2WAdEventDelegate getMultiOfferDelegate() {
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.adHelper != null) {
            this.adHelper.onCreate(savedInstanceState);
        }

    }

    public void onResume() {
        super.onResume();
        I2WAPI.onActivityResume(this);
        if(this.adHelper != null) {
            this.adHelper.onResume();
        }

    }

    public void onPause() {
        super.onPause();
        I2WAPI.onActivityPause(this);
        if(this.adHelper != null) {
            this.adHelper.onPause();
        }

    }

    protected void onStop() {
        super.onStop();
        if(this.adHelper != null) {
            this.adHelper.onStop();
        }

    }

    /**
     * The helper is torn down before the activity's own onDestroy and then cleared.
     */
    protected void onDestroy() {
        if(this.adHelper != null) {
            this.adHelper.onDestroy();
            this.adHelper = null;
        }

        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        // The helper writes its state into outState before the superclass saves.
        if(this.adHelper != null) {
            this.adHelper.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.adHelper.onConfigurationChanged(newConfig);
    }

    public void onBackPressed() {
        // While the helper exists the default back handling does not run, so the helper alone
        // decides what back does.
        if(this.adHelper != null) {
            this.adHelper.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(this.adHelper != null) {
            this.adHelper.onNewIntent(intent);
        }

    }
}
