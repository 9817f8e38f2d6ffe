/*
 * Shows the money text fetched for the store page. Both outcomes post a ShowMoneyTask to the UI
 * thread through showMoney.
 */
package app.editor;

import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.StorePageActivity;

import app.iap.IapManager;
import app.iap.TextFitUtil;

public class StoreMoneyCallback implements IapManager.StringCallback {
    public final StorePageActivity activity;

    public StoreMoneyCallback(StorePageActivity storePageActivity) {
        this.activity = storePageActivity;
    }

    @Override
    public void onSuccess(String str) {
        showMoney(str);
    }

    public final void showMoney(String str) {
        this.activity.runOnUiThread(new ShowMoneyTask(this, str));
    }

    @Override
    public void onError(Integer num) {
        // On error, the label gets an empty string and the OK button text is refitted to one line.
        showMoney("");
        TextFitUtil.fitTextToLines((TextView) this.activity.findViewById(R.id.btnOkText), 1);
    }
}
