/*
 * Builds one thumbnail page for each non-null clip in the PresetDialog's preset set. Each image is
 * loaded with Universal Image Loader's loadImageSync, which blocks until the load ends. A trailing
 * page is then appended, and PagerSetupTask is posted to the main thread to attach the pages to
 * the pager.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.iap.Clip;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class PresetLoadTask implements Runnable {
    public final PresetDialog fragment;

    public PresetLoadTask(PresetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment must still be attached here; getActivity() is dereferenced without a null
        // check.
        LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
        int size = PresetDialog.getPresetSet(this.fragment).size();
        BitmapDrawable defaultPreset = null;
        int index = 0;
        while (index < size) {
            BitmapDrawable threadDrawable;
            View imageView = inflater.inflate(R.layout.color_preset_iap_view, null);
            imageView.setOnClickListener(null);
            Clip clip = PresetDialog.getPresetSet(this.fragment).get(index);
            // Null clips get no page, so page positions can drift from preset indices.
            if (clip != null) {
                ImageView imageHolder = (ImageView) imageView.findViewById(R.id.image_thumbnail);
                // The clip's getMimeType() value is what gets passed to the loader as the image
                // URI.
                Bitmap btm = ImageLoader.getInstance().loadImageSync(clip.getMimeType());
                if (btm != null) {
                    threadDrawable = new BitmapDrawable(App.getAppResources(), btm);
                    imageHolder.setImageDrawable(threadDrawable);
                    // Only index 0 ever sets defaultPreset; later iterations assign it back to
                    // itself. It ends as clip 0's drawable, or null if clip 0 is null or its image
                    // failed. Example: images load at indices 0 and 2, so the trailing page shows
                    // image 0.
                    if (index == 0) {
                        defaultPreset = threadDrawable;
                    } else {
                        threadDrawable = defaultPreset;
                    }
                } else {
                    // A failed load still adds the page, just with no image.
                    imageHolder.setImageDrawable(null);
                    threadDrawable = defaultPreset;
                }
                PresetDialog.getPages(this.fragment).add(imageView);
                defaultPreset = threadDrawable;
            }
            index++;
        }
        // Trailing page showing the first preset's thumbnail
        View pagerRes = inflater.inflate(R.layout.color_preset_iap_view, null);
        pagerRes.setOnClickListener(null);
        ((ImageView) pagerRes.findViewById(R.id.image_thumbnail)).setImageDrawable(defaultPreset);
        // Added after every preset page, so it is always last; with an empty preset set it is the
        // only page.
        PresetDialog.getPages(this.fragment).add(pagerRes);
        App.runOnMainThread(new PagerSetupTask(this));
    }
}
