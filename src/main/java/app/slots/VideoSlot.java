/*
 * Wraps a MediaPlaybackSession that reads one track type, video or audio, of a file between markIn
 * and markOut at a given speed. Sinks attached through attachOutput share the slot's abort flag.
 * Load advances the reader by one sample, and requestFrame, seek and trim pass straight through to
 * it.
 */
package app.slots;

import android.media.MediaFormat;

import app.render.FrameRequest;

import media.playback.MediaFactory;
import media.playback.MediaPlaybackSession;
import media.playback.SampleSink;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSlot implements Slot
{
    public MediaPlaybackSession reader;
    public AtomicBoolean abortFlag;

    public VideoSlot(String path, long markIn, long markOut, MediaFactory.SampleType type, AtomicBoolean abortFlagIn, boolean fastSeek) throws IOException
    {
        // The shorter constructor plays at normal speed, 1.0.
        this(path, markIn, markOut, type, abortFlagIn, fastSeek, 1.0d);
    }

    public VideoSlot(String path, long markIn, long markOut, MediaFactory.SampleType type, AtomicBoolean abortFlagIn, boolean fastSeek, double sourceSpeed) throws IOException
    {
        reader = MediaFactory.createTrackSource(path, markIn, markOut, type, fastSeek, sourceSpeed);
        abortFlag = abortFlagIn;
    }

    public void attachOutput(SampleSink sink, Runnable flush) throws IOException
    {
        // Every sink is registered with the same abortFlag given at construction.
        reader.addSink(sink, abortFlag, flush);
    }

    public void seek(long seekTo) throws IOException
    {
        // The same audio-sample seek is used whatever track type the slot reads.
        reader.seekToAudioSample(seekTo);
    }

    public boolean requestFrame(FrameRequest request) throws IOException
    {
        return reader.requestFrame(request);
    }

    @Override
    public Callable<Boolean> createTask()
    {
        return new VideoSlotTask(this);
    }

    @Override
    public boolean load() throws IOException
    {
        // Returns whatever the reader reports for the next sample; an IOException propagates to
        // the caller or to the task's Future.
        return reader.advanceSample();
    }

    public void trim(long markIn, long markOut)
    {
        reader.updateMarkInOut(markIn, markOut);
    }

    public MediaFormat getFormat()
    {
        return reader.getFormat();
    }

    public SampleSink getSource()
    {
        return reader.getSink();
    }

    @Override
    public void release()
    {
        reader.release();
    }
}
