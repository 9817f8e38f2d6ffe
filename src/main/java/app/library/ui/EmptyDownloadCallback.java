/*
 * Query-task callback that ignores every outcome. Result, error and cancellation all do nothing,
 * so passing it discards whatever the query returns.
 */
package app.library.ui;

import app.net.fonts.ApiError;
import app.net.fonts.ApiResponse;
import app.net.fonts.MkIdQueryTask;

public class EmptyDownloadCallback implements MkIdQueryTask.MkIdQueryCallback {
    public final ColorPresetDownloadListener owner;

    public EmptyDownloadCallback(ColorPresetDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponse result) {

    }

    @Override
    public void error(ApiError error) {

    }

    @Override
    public void onCancel(Void cancel) {

    }
}
