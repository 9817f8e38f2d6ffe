/*
 * Owns one VideoPlayer for a subclass and detaches its callbacks on release. The player is created
 * with the app context in the given mode, and the one-argument constructor passes false for
 * hardwareMode. released is the flag subclasses check before acting, and showMediaError turns a
 * player error code into a short toast.
 */
package app.player;

import app.media.render.ErrorHandler;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import media.control.VideoPlayer;

public abstract class MediaPlayerBase {

    public final VideoPlayer player;

    /**
     * volatile because release writes it while other threads read it, such as ExportController's
     * handler thread.
     */
    public volatile boolean released = false;

    public MediaPlayerBase(VideoPlayer.Mode mode) {
        this(mode, false);
    }

    public MediaPlayerBase(VideoPlayer.Mode mode, boolean hardwareMode) {
        this.player = new VideoPlayer(App.getAppContext(), mode, hardwareMode);
    }

    /**
     * Sets released, then clears all eight listener slots so no adapter stays registered. The
     * player itself is not stopped here; PlaybackController.release stops it before calling this.
     */
    public void release() {
        released = true;
        player.setPreparedListener(null);
        player.setSeekListener(null);
        player.setCompletionListener(null);
        player.setExceptionListener(null);
        player.setFrameFilter(null);
        player.setProgressListener(null);
        player.setPausedListener(null);
        player.setStartedListener(null);
    }

    public static void showMediaError(int errorCode) {
        // Starts from the unknown-error message, so a code matching no listed ErrorType still
        // shows a toast.
        String s = App.getStringRes(R.string.MEDIA_ERROR_UNKNOWN);

        if (ErrorHandler.ErrorType.MEDIA_ERROR_IO.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_IO);
        } else if (ErrorHandler.ErrorType.MEDIA_ERROR_MALFORMED.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_MALFORMED);
        } else if (ErrorHandler.ErrorType.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
        } else if (ErrorHandler.ErrorType.MEDIA_ERROR_SERVER_DIED.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_SERVER_DIED);
        } else if (ErrorHandler.ErrorType.MEDIA_ERROR_TIMED_OUT.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_TIMED_OUT);
        } else if (ErrorHandler.ErrorType.MEDIA_ERROR_UNKNOWN.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_UNKNOWN);
        } else if (ErrorHandler.ErrorType.MEDIA_ERROR_UNSUPPORTED.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_UNSUPPORTED);
        } else if (ErrorHandler.ErrorType.MEDIA_NOT_FOUND.getCode() == errorCode) {
            s = App.getStringRes(R.string.MEDIA_ERROR_NOT_FOUND);
        }

        // The toast is shown on whatever thread calls this method.
        App.showShortToast(s);
    }
}
