package app.ui.dialog;

import android.view.View;

/**
 * "Watch demo" on the content-pack preview: plays the pack's demo video.
 */
public class WatchDemoClickListener2 implements View.OnClickListener {
    public final PreviewDialog owner;

    public WatchDemoClickListener2(PreviewDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PreviewDialog.playDemoVideoOf(owner);
    }
}
