/*
 * Forwards each render-engine event to the player's EventHandler. The event code becomes the
 * message type and the parameter becomes arg1, so listeners run on the handler's thread with the
 * movie attached.
 */
package media.control;

import android.os.Message;

import app.media.Movie;
import app.media.render.RenderEngine;

public class PlaybackCallback implements RenderEngine.RenderCallback {

    public final VideoPlayer videoPlayer;

    public PlaybackCallback(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public boolean onRenderEvent(RenderEngine renderEngine, Movie movie, int event, int param) {
        Message msg = VideoPlayer.getHandler(videoPlayer).obtainMessage(event, param, 0);
        return VideoPlayer.getHandler(videoPlayer).sendMovieMessage(msg, movie);
    }

}
