/*
 * Content-request callback that acts only on errors. It logs the error and shows a short toast
 * when the device reports no network. Results and cancellation are ignored.
 */
package app.library.ui;

import android.util.Log;

import app.net.fonts.ApiError;
import app.net.fonts.ContentRequest;
import app.net.fonts.ItemListResult;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ColorPresetCallback implements ContentRequest.ContentRequestCallback {
    public final LibraryAdapter3.DownloadLoader owner;

    public ColorPresetCallback(LibraryAdapter3.DownloadLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ItemListResult result) {
    }

    @Override
    public void error(ApiError error) {
        Log.d("CLColorPresetLib", error.toString());
        // Only the offline case gets a toast; every other error is just logged.
        if (!App.isNetworkAvailable())
            App.showShortToast(R.string.network_not_available);
    }

    @Override
    public void onCancel(Void value) {
    }
}
