/*
 * Retry callback for a cloud sticker download whose result, error and cancellation handlers all do
 * nothing; it only holds its listener.
 */
package app.library.ui;

import app.net.fonts.ApiError;
import app.net.fonts.ApiResponse;
import app.net.fonts.MkIdRetryTask;

public class NoOpDownloadCallback implements MkIdRetryTask.MkIdRetryCallback {
	public final CloudStickerDownloadListener owner;

	public NoOpDownloadCallback(final CloudStickerDownloadListener cloudStickerDownloadListener) {
		owner = cloudStickerDownloadListener;
	}

	@Override public void onResult(final ApiResponse response) {
	}

	@Override public void error(final ApiError error) {
	}

	@Override public void onCancel(final Void nothing) {
	}
}
