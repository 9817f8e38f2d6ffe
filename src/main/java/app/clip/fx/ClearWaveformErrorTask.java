/*
 * Runs on the main thread after a waveform load fails. It shows red error text in every title
 * registered for the listener's path, then empties that list and sets the path's map entry to
 * null, so the next bind for that file starts a fresh list.
 */
package app.clip.fx;

import android.graphics.Color;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

public class ClearWaveformErrorTask implements Runnable {
    public final ThumbnailLoadListener holder;

    public ClearWaveformErrorTask(ThumbnailLoadListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        List<TextView> list = (List<TextView>) AudioClipUnit.getWaveformViews(holder.owner).get(holder.cacheKey);
        if (list != null) {
            for (TextView textView : list) {
                textView.setTextColor(Color.RED);
                textView.setText(App.getStringRes(R.string.MEDIA_ERROR_MALFORMED));
            }
            list.clear();
            AudioClipUnit.getWaveformViews(holder.owner).put(holder.cacheKey, null);
        }
    }
}
