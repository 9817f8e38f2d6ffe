/*
 * Passes AudioDecoder progress percentages to the owning task's request listener, or does nothing
 * when no listener is set.
 */
package app.waveform;

public class ProgressAdapter implements AudioDecoder.ProgressListener {
    public final WaveFormLoader.GenerateTask owner;
    public ProgressAdapter(WaveFormLoader.GenerateTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        WaveFormRequest.RequestListener listener = owner.request.listener;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
