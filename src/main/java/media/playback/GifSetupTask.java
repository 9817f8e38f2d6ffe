/*
 * Runnable that runs the given GIF session's decoder setup on the thread that starts it.
 */
package media.playback;

public class GifSetupTask implements Runnable {
    // Data
    public final GifPlaybackSession mSession;

    public GifSetupTask(GifPlaybackSession session) {
        mSession = session;
    }

    @Override
    public void run() {
        mSession.setupDecoder();
    }
}
