/*
 * Adds each bitmap that WaveformRenderer reports to the shared list, which RetrieveTask reads
 * after render returns and passes to onResult.
 */
package app.waveform;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapCollector implements WaveformRenderer.BitmapListener {
    public final WaveFormLoader.RetrieveTask task;
    public final ArrayList list;

    public BitmapCollector(WaveFormLoader.RetrieveTask task, ArrayList list) {
        this.task = task;
        this.list = list;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        list.add(bitmap);
    }
}
