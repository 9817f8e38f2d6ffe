/*
 * Plays audio on its own thread by pulling buffers from an AudioSource and writing them into a 48
 * kHz stereo 16-bit streaming AudioTrack. The play state is guarded by lock: writeLoop waits on it
 * while paused or stopped, resumePlayback wakes it, and release sets stopped and wakes it so the
 * loop ends. A buffer with no data and the end-of-stream flag pauses the track and notifies the
 * source. The playback position is the seek base time plus the track head converted to
 * microseconds.
 */
package app.audio.render;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.util.Log;

import java.util.Locale;

/**
 * Handles audio playback.
 *
 * A regular Java thread that pulls audio buffers from the source and writes them to the track.
 */
public class AudioRenderer2 extends Thread {
    public static final String TAG = "h";

    public final AudioSource source;
    /**
     * Guards state and is the monitor writeLoop waits on.
     */
    public final Object lock = new Object();

    public final AudioTrack audioTrack;
    // 1 = stopped, 2 = paused, 3 = playing
    public int state = AudioTrack.PLAYSTATE_STOPPED;

    public long baseTimeUs = 0;
    public boolean stopped = false;

    public AudioRenderer2(AudioSource source) {
        super("AudioRenderer");
        this.source = source;

        audioTrack = createAudioTrack();
    }

    public static void logError(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    public static AudioTrack createAudioTrack() {
        int channelConfig = toChannelConfig(2);
        int minBufferSize = AudioTrack.getMinBufferSize(48000, channelConfig,
                android.media.AudioFormat.ENCODING_PCM_16BIT);
        // 19200 bytes is 4800 stereo 16-bit frames, 100 ms at 48000 Hz.
        int bufferSize = Math.max(minBufferSize, 19200);
        try {
            return new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                    channelConfig, android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            // Rethrows with the minimum buffer size appended to the message.
            throw new IllegalArgumentException(e.getLocalizedMessage() + ": " + minBufferSize, e);
        }
    }

    /**
     * Renderer working function.
     *
     * Keeps pulling audio buffers from the source and writing them to the audio track until
     * released. While paused or stopped, the thread waits on the lock.
     */
    public final void writeLoop() {
        for (;;) {
            if (stopped)
                break;

            synchronized (lock) {
                // Looping re-checks the state after every wake-up, and the stopped test lets
                // release end the wait.
                while ((state == AudioTrack.PLAYSTATE_PAUSED || state == AudioTrack.PLAYSTATE_STOPPED)
                        && !stopped) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the method returns, ending the
                        // thread.
                        logError("getAudioBuffer(), Interrupted! (exception %s)", e.getMessage());
                        // Restore interrupted state...
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

            if (stopped)
                break;

            // Get next buffer to render.
            DirectBuffer output = source.nextBuffer();
            // A missing buffer retries at once on the next iteration.
            if (null == output)
                continue;

            // A buffer without data is never written; it matters only when it carries the
            // end-of-stream flag.
            if (null == output.getBuffer()) {
                if ((output.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    // End of stream: pause the track and notify the source.
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.pause();
                    }

                    source.onEndOfStream();
                }
                continue;
            }

            try {
                // Writes the unread bytes from the backing array; the buffer's position is not
                // advanced here.
                audioTrack.write(output.getBuffer().array(), output.arrayPosition(), output.remaining());
            } catch (Exception e) {
                // Write errors are ignored.
            }
        }
    }

    public synchronized long getPlaybackPositionUs() {
        try {
            // Example: head position 24000 frames at 48000 Hz adds 500000 us to baseTimeUs; any
            // failure reports 0.
            long headPosition = baseTimeUs +
                    (long) ((double) audioTrack.getPlaybackHeadPosition() / audioTrack.getSampleRate() * 1000000.0);
            return headPosition;
        } catch (Throwable throwable) {
            return 0L;
        }
    }

    public synchronized void pausePlayback() {
        synchronized (lock) {
            // Set under lock so writeLoop waits before pulling its next buffer.
            state = AudioTrack.PLAYSTATE_PAUSED;

            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.pause();
            }

        }
    }

    public synchronized void resumePlayback() {
        synchronized (lock) {
            state = AudioTrack.PLAYSTATE_PLAYING;

            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();
            }

            // Wakes writeLoop from its wait.
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        writeLoop();
    }

    public synchronized void release() {
        // Set before waking the loop so it exits rather than waiting again.
        stopped = true;
        synchronized (lock) {
            stopPlayback();
            audioTrack.release();
            lock.notifyAll();
        }
    }

    public synchronized int getRenderState() {
        synchronized (lock) {
            return state;
        }
    }

    public synchronized void seek(long baseTimeUs) {
        this.baseTimeUs = baseTimeUs;
        // The track is paused around the flush when playing, and play restarts it afterwards.
        boolean playing = state == AudioTrack.PLAYSTATE_PLAYING && audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
        if (playing)
            audioTrack.pause();
        // Discards queued audio so playback resumes from the new base time.
        audioTrack.flush();
        if (playing)
            audioTrack.play();
    }

    public synchronized void stopPlayback() {
        synchronized (lock) {
            state = AudioTrack.PLAYSTATE_STOPPED;

            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                // Stopping pauses and flushes the track instead of calling stop.
                audioTrack.pause();
                audioTrack.flush();
            }
        }
    }

    ///////////////////
    // Static methods.

    public static int toChannelConfig(int cnt) {
        // Counts other than 1, 2, 4 and 5 fall back to CHANNEL_IN_DEFAULT; this class passes only
        // 2.
        switch (cnt) {
            case 1:
                return android.media.AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return android.media.AudioFormat.CHANNEL_OUT_STEREO;
            case 4:
                return android.media.AudioFormat.CHANNEL_OUT_QUAD;
            case 5:
                return android.media.AudioFormat.CHANNEL_OUT_STEREO;

        }
        return android.media.AudioFormat.CHANNEL_IN_DEFAULT;
    }
}
