/*
 * Main-thread step that turns a progress event into a seek on the previewer, at the time carried
 * by the event.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.PreviewerActivity;

import java.util.List;

public class PreviewerProgressEventTask implements Runnable {
    public final PreviewerProgressHandler owner;
    public final Object payload;

    public PreviewerProgressEventTask(PreviewerProgressHandler previewerProgressHandler, Object payload) {
        this.owner = previewerProgressHandler;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Only list payloads are handled, laid out as phase string, view, Long time and Boolean;
        // wrong element types throw ClassCastException. Begin and progress seek with false and end
        // seeks with true, e.g. ["end", v, 2000000L, false] seeks to 2000000 with true; any other
        // phase does nothing.
        if (this.payload instanceof List) {
            List list = (List) this.payload;
            String phase = (String) list.get(0);
            View view = (View) list.get(1);
            long timeUs = ((Long) list.get(2)).longValue();
            boolean booleanValue = ((Boolean) list.get(3)).booleanValue();
            if ("begin".equals(phase)) {
                PreviewerActivity.seekTo(this.owner.previewer, timeUs, false);
            } else if ("progress".equals(phase)) {
                PreviewerActivity.seekTo(this.owner.previewer, timeUs, false);
            } else if ("end".equals(phase)) {
                PreviewerActivity.seekTo(this.owner.previewer, timeUs, true);
            }
        }
    }
}
