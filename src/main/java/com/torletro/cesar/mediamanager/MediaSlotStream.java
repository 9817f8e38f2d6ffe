package com.torletro.cesar.mediamanager;

import android.media.MediaFormat;

import com.torletro.cesar.media.MediaPlaybackSession;
import com.torletro.cesar.media.MediaSession;
import com.torletro.cesar.media.MediaSinkBase;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/***
* The Class MediaSlotStream is used to manage a media stream slot.
*/
public class MediaSlotStream implements MediaSlot {

    private MediaPlaybackSession mSession;
    private String		mPath;
    private long		mMarkIn;
    private long		mMarkOut;
    /**
     * Stores the caller's object itself, not its current value, and hands it to the session when a
     * sink is added.
     */
    private AtomicBoolean mUseSoftwareDecode;

    /**
     * Instantiates a new media slot stream.
     *
     * @param path the path for the stream
     * @param markIn the mark in
     * @param markOut the mark out
     * @param type the type
     * @param useSoftwareDecode the use software decode
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public MediaSlotStream(String path, long markIn, long markOut, MediaSession.Type type, AtomicBoolean useSoftwareDecode) throws IOException {
        mPath    		   = path;
        mMarkIn  		   = markIn;
        mMarkOut 		   = markOut;
        mUseSoftwareDecode = useSoftwareDecode;
        // The session is opened here, so a bad path throws from the constructor and the manager
        // never gets a slot for it.
        mSession = MediaSession.createPlaybackSession(mPath, type);
    }

    public void seekToAudioSample(long position) throws IOException {
        mSession.seekToAudioSample(position);
    }

    @Override
    public void stop() {
        mSession.stop();
    }

    @Override
    public void release() {
        mSession.release();
    }

    public void addSink(MediaSinkBase sink) throws IOException {
        mSession.addSink(sink, mUseSoftwareDecode);
    }

    @Override
    public boolean nextSample() throws IOException {
        // false from the session means end of stream, as the MediaSlot contract requires.
        return mSession.nextSample();
    }

    public MediaFormat getFormat() {
        return mSession.getFormat();
    }

    public MediaFormat getOutputFormat() {
        return mSession.getOutputFormat();
    }

    public int getAudioBitDepth() {
        return mSession.getAudioBitDepth();
    }

    public int getBytesPerSample() {
        return mSession.getBytesPerSample();
    }

    public boolean requestFrame(long sourcePosition, long outputPosition, boolean keyFrameOnly) throws IOException {
        // The mark-in is sent with every frame request along with both positions.
        return mSession.requestFrame(sourcePosition, outputPosition, mMarkIn, keyFrameOnly);
    }
}
