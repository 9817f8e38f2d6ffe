/*
 * Runnable that, when run, commits the host's frame with a null transform state.
 */
package app.editor.preview2;

import com.torletro.powerdirector.widget.ResizableView;

public class ResizeClearRunnable implements Runnable {
    public final PipController host;

    public ResizeClearRunnable(PipController host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        PipController.commitFrameFor(host, (ResizableView.TransformState) null);
    }
}
