/*
 * Loads a project's cover image off the main thread and places it in an ImageView. doInBackground
 * tries one source chosen in a fixed order: a non-empty cover path (a data URI or a file path,
 * rescaled when targetSize is positive), otherwise a cover key with its timestamp, otherwise a
 * CanvasSettings source. If the chosen source yields nothing, it falls back to the default project
 * cover. onPostExecute then runs on the UI thread and sets the result on the view.
 */
package ad.projectlist;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.diagnostics.StringUtils;
import app.project.ui.CoverLoader;
import app.iap.BitmapUtil;
import app.timeline.CanvasSettings;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class CoverDrawableTask extends AsyncTask<Void, Void, Drawable> {
    public final String coverPath;
    public final int targetSize;
    public final String coverKey;
    public final long coverTimestamp;
    public final CanvasSettings coverSource;
    public final ImageView imageView;

    public CoverDrawableTask(final String coverPath, final int targetSize, final String coverKey, final long coverTimestamp, final CanvasSettings coverSource, final ImageView imageView) {
        this.coverPath = coverPath;
        this.targetSize = targetSize;
        this.coverKey = coverKey;
        this.coverTimestamp = coverTimestamp;
        this.coverSource = coverSource;
        this.imageView = imageView;
    }

    @Override
    public
    Drawable doInBackground(Void... voids) {
        Drawable result = null;
        if (!StringUtils.isNullOrEmpty(coverPath)) {

            BitmapDrawable bitmapDrawable;
            // Strings starting with "data:image/" are decoded inline by BitmapUtil. Any other
            // string is handed to BitmapDrawable as a file path.
            if (coverPath.startsWith("data:image/")) {
                bitmapDrawable = new BitmapDrawable(App.getAppResources(), BitmapUtil.decodeDataUri(coverPath, null));
            } else {
                bitmapDrawable = new BitmapDrawable(App.getAppResources(), coverPath);
            }
            // A BitmapDrawable built from a missing or undecodable file has a null bitmap. That
            // case is treated as no result, so the default cover applies.
            result = bitmapDrawable.getBitmap() != null ? bitmapDrawable : null;
            // A targetSize of zero or less keeps the decoded bitmap at its own size.
            if (targetSize > 0 && result != null) {
                result = new BitmapDrawable(App.getAppResources(), BitmapUtil.transformDrawable(bitmapDrawable, targetSize, false));
            }
        } else if (!StringUtils.isNullOrEmpty(coverKey)) {
            // This is reached only when coverPath is null or empty. A non-empty path that fails to
            // decode goes straight to the default cover and never tries the key.
            result = CoverLoader.loadByKey(coverKey, coverTimestamp);
        } else if (coverSource != null) {
            result = CoverLoader.loadBySource(coverSource);
        }
        if (result == null) {
            // This applies whenever the one source tried returned null, or when no source was
            // given at all.
            result = App.getAppResources().getDrawable(R.drawable.project_default_cover);
        }

        return result;
    }

    @Override
    public
    void onPostExecute(Drawable result) {
        imageView.setImageDrawable(result);
    }



}
