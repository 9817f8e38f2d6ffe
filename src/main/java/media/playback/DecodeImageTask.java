/*
 * Runnable that decodes one image index for an ImagePlaybackSession on its own thread, first
 * clearing the session's stop flag and decode-cancel flag.
 */
package media.playback;

import java.io.IOException;

public class DecodeImageTask implements Runnable {
    // Data
    public final ImagePlaybackSession mSession;
    public final int mIndex;

    public DecodeImageTask(ImagePlaybackSession session, int index) {
        mSession = session;
        mIndex = index;
    }

    @Override
    public void run() {
        // Cancel flag would be set to true by ImagePlaybackSession.stop()
        mSession.mStopped = false;
        mSession.mDecodeOptions.mCancel = false;

        try {
            mSession.runDecode(mIndex);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, which ends this decode thread.
            throw new RuntimeException(e);
        }
    }
}
