/*
 * Checks that ErrorHandler turns thrown exceptions into ErrorInfo reports delivered to a listener
 * registered against a VideoPlayer. listen() builds a player, installs a listener that records
 * each report in received, and returns that player. The test passes four throwables in a fixed
 * order and then reads the reports by index, so reordering the handleThrowable calls changes which
 * assertion checks which exception.
 */
package app.media.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import app.gl.error.PipelineException;
import app.gl.error.ResourceNotFoundException;
import media.control.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorHandlerTest {

    /**
     * Filled by the listener in delivery order; JUnit makes a new test instance per method, so the
     * list starts empty in each test.
     */
    private final List<ErrorHandler.ErrorInfo> received = new ArrayList<>();

    private VideoPlayer listen() {
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(),
                VideoPlayer.Mode.PLAYBACK_NORMAL, false);
        ErrorHandler.setErrorListener(new VideoPlayer.FrameFilter() {
            @Override
            public boolean onError(VideoPlayer videoPlayer, ErrorHandler.ErrorInfo info) {
                received.add(info);
                return true;
            }
        }, player);
        return player;
    }

    @Test
    public void throwablesReachThePlayerAsErrorCodes() {
        VideoPlayer player = listen();
        ErrorHandler.handleThrowable(new PipelineException(new IllegalStateException("codec")));
        ErrorHandler.handleThrowable(new ResourceNotFoundException("/storage/gone.mp4", 0L,
                ResourceNotFoundException.ErrorStage.PREPARE));
        ErrorHandler.handleThrowable(new IOException("read"));
        ErrorHandler.handleThrowable(new IllegalArgumentException("other"));

        // The count is checked right after the calls without running the main looper, so each
        // handleThrowable must report before it returns.
        assertEquals(4, received.size());
        // A wrapped pipeline failure is expected as code -1013 with the audio extra type, and the
        // lookup table must name that code MEDIA_ERROR_PREPARE.
        assertEquals(-1013, received.get(0).errorType.getCode());
        assertSame(ErrorHandler.ExtraType.EXTRA_AUDIO, received.get(0).extraType);
        assertSame(ErrorHandler.ErrorType.MEDIA_NOT_FOUND, received.get(1).errorType);
        assertEquals("/storage/gone.mp4", received.get(1).detail);
        // A plain IOException maps to -1004, and an exception of any other kind falls through to
        // code 1.
        assertEquals(-1004, received.get(2).errorType.getCode());
        assertEquals(1, received.get(3).errorType.getCode());
        assertEquals("MEDIA_ERROR_PREPARE", ErrorHandler.ErrorType.nameByCode.get(-1013));
        // The handler must target the very player given to setErrorListener, not a copy.
        assertSame(player, ErrorHandler.targetRef.get());
    }
}
