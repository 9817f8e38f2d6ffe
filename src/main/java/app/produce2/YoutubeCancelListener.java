/*
 * Click handler for the YouTube panel's cancel button that hides the panel without notifying any
 * callback.
 */
package app.produce2;

import android.view.View;

public class YoutubeCancelListener implements View.OnClickListener {
    public final YoutubePanel panel;

    public YoutubeCancelListener(YoutubePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.hidePanel();
    }
}
