/*
 * Shows the open-source license text from an app asset and handles the back button. onCreate
 * starts a background task that reads the asset line by line and passes the text to
 * LicenseTextUpdater on the main thread. The back button and the system back key both close the
 * screen; the back key sets RESULT_OK first.
 */
package com.torletro.powerdirector.project;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.editor.BaseActivity;
import app.project.ui.LicenseTextUpdater;
import app.project.ui.OpenSourceLicenseBackListener;
import app.diagnostics.IoUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceLicenseActivity extends BaseActivity {
	private static final String TAG = "OpenSourceLicenseActivity";

	public static String getTag() {
		return TAG;
	}

	public final void finishWithResult(int result) {
		setResult(result);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the caller before finishing.
		finishWithResult(RESULT_OK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_source_license);

		// The asset is read off the main thread, so the view is set up before the text arrives.
		new LicenseLoadTask().execute("License/license.txt");

		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void init() {
		setupBackButton();
	}

	private void setupBackButton() {
		View backButton = findViewById(R.id.back_button);
		if (backButton != null) {
			backButton.setOnClickListener(new OpenSourceLicenseBackListener(this));
		}
	}

	public class LicenseLoadTask extends AsyncTask<String, Void, String> {
		public final OpenSourceLicenseActivity activity = OpenSourceLicenseActivity.this;

		@Override
		public String doInBackground(String... strings) {
			final String filePath = strings[0];
			return readAssetText(filePath);
		}

		@Override
		public void onPostExecute(final String license) {
			// The callback already runs on the main thread; the update is still posted through
			// App.runOnMainThread.
			App.runOnMainThread(new LicenseTextUpdater(this, license));
		}

		private String readAssetText(final String filePath) {
			final StringBuilder sb = new StringBuilder();
			InputStream is = null;
			BufferedReader reader = null;
			try {
				is = App.getAppContext().getAssets().open(filePath);
				reader = new BufferedReader(new InputStreamReader(is));
				String readString;
				while ((readString = reader.readLine()) != null) {
					// Each line ends with "\n", including the last, because readLine strips line
					// endings.
					sb.append(readString).append("\n");
				}
			} catch (Exception e) {
				// On failure the text read so far, possibly empty, is returned; both streams are
				// closed either way.
				Log.e(TAG, e.toString());
			} finally {
				IoUtils.closeQuietly(is);
				IoUtils.closeQuietly(reader);
			}
			return sb.toString();
		}
	}
}
