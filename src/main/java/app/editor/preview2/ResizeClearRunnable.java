package app.editor.preview2;

import com.torletro.powerdirector.widget.ResizableView;

public class ResizeClearRunnable implements Runnable {
    public final ClipPreviewHost host;

    public ResizeClearRunnable(ClipPreviewHost h) {
        super();
        this.host = h;
    }

    @Override
    public void run() {
        // Commits the frame with no resize info.
        ClipPreviewHost.commitFrameFor(host, (ResizableView.ResizeInfo) null);
    }
}
