package com.torletro.cesar.mediamanager;

import android.media.MediaFormat;

import com.torletro.cesar.media.MediaSession;
import com.torletro.cesar.media.MediaSinkBase;
import com.torletro.cesar.movie.ColorPattern;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/***
* The Class MediaManager is a singleton used to manage a list of media slots.
*/
public class MediaManager {

    /**
     * A slot ID is an index into this list. Released slots stay as null entries so later IDs keep
     * their index. Only removeAll shrinks the list, after which IDs start again at 0.
     */
    private final List<MediaSlot> mMediaSlotList = new ArrayList<MediaSlot>();

    /**
     * Holder class: INSTANCE is created the first time getInstance runs, and class initialization
     * ensures it is created only once.
     */
    private static class Singleton {
        private static final MediaManager INSTANCE = new MediaManager();
    }

    /**
     * Gets the singleton instance of MediaManager.
     *
     * @return single instance of MediaManager
     */
    public static MediaManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Adds the video.
     *
     * @param path the path
     * @param markIn the mark in
     * @param markOut the mark out
     * @param useSoftwareDecode the use software decode
     * @return the index of media slot from MediaManager
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized int addVideo(String path, long markIn, long markOut, AtomicBoolean useSoftwareDecode) throws IOException {
        // The slot is built before the list is touched, so if the constructor throws IOException
        // no ID is used up.
        MediaSlotStream mediaSlot = new MediaSlotStream(path, markIn, markOut, MediaSession.Type.VIDEO, useSoftwareDecode);
        // The ID is the list size before adding, which is the index the new slot takes. Example:
        // with 3 entries, including released ones, this returns 3.
        int slotID = mMediaSlotList.size();
        mMediaSlotList.add(mediaSlot);
        return slotID;
    }

    /**
     * Adds the audio.
     *
     * @param path the path
     * @param markIn the mark in
     * @param markOut the mark out
     * @return the index of media slot from MediaManager
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized int addAudio(String path, long markIn, long markOut) throws IOException {
        // Audio slots always pass true for the software-decode flag.
        MediaSlotStream mediaSlot = new MediaSlotStream(path, markIn, markOut, MediaSession.Type.AUDIO, new AtomicBoolean(true));
        int slotID = mMediaSlotList.size();
        mMediaSlotList.add(mediaSlot);
        return slotID;
    }

    /**
     * Adds the image.
     *
     * @param path the fullpath for image
     * @param max_size the max_size for longer edge
     * @return the index of media slot from MediaManager
     */
    public synchronized int addImage(String path, int max_size) {
        // The file is not checked here. A missing file shows up as an IOException from prepare.
        MediaSlotImage mediaSlot = new MediaSlotImage(path, max_size);
        int slotID = mMediaSlotList.size();
        mMediaSlotList.add(mediaSlot);
        return slotID;
    }

    /**
     * Adds the color pattern.
     *
     * @param colorPattern the color pattern
     * @param path the fullpath for image
     * @param max_size the max width
     * @return the index of media slot from MediaManager
     */
    public synchronized int addColorPattern(ColorPattern colorPattern, String path, int max_size) {
        MediaSlotColorPattern mediaSlot =
                new MediaSlotColorPattern(colorPattern, path, max_size);
        int slotID = mMediaSlotList.size();
        mMediaSlotList.add(mediaSlot);
        return slotID;
    }

    /**
     * Adds the template.
     *
     * @param templatePath the template path
     * @return always -1
     */
    public synchronized int addTemplate(String templatePath) {
        // TODO: not yet implemented
        return -1;
    }

    /**
     * Prepare.
     *
     * @param slotID the slot id
     * @param sink the sink
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized void prepare(int slotID, MediaSinkBase sink) throws IOException {
        // An out-of-range ID throws from List.get. A released ID yields null, which fails
        // instanceof and is reported as InvalidParameterException.
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot instanceof MediaSlotStream)
            ((MediaSlotStream)mediaSlot).addSink(sink);
        else
            throw new InvalidParameterException("The specified slotID is not a stream slot.");
    }

    /**
     * Prepare.
     *
     * @param slotID the slot id
     * @param sink the sink
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized void prepare(int slotID, ImageSink sink) throws IOException {
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot == null)
            throw new InvalidParameterException("The specified slotID is not a image slot.");
        if (mediaSlot instanceof MediaSlotImage)
            ((MediaSlotImage)mediaSlot).addSink(sink);
        else if (mediaSlot instanceof MediaSlotColorPattern)
            ((MediaSlotColorPattern)mediaSlot).addSink(sink);
        else
            throw new InvalidParameterException("The specified slotID is not a image slot.");
    }

    /**
     * Release.
     *
     * @param slotID the slot id
     */
    public synchronized void release(int slotID) {
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot != null) {
            mediaSlot.release();
            // Set to null rather than removed so other IDs do not shift. Releasing the same ID
            // again does nothing.
            mMediaSlotList.set(slotID, null);
        }
    }

    /**
     * Removes all.
     */
    public synchronized void removeAll() {
        for (MediaSlot mediaSlot : mMediaSlotList)
            if (mediaSlot != null) {
                mediaSlot.release();
            }
        mMediaSlotList.clear();
    }

    /**
     * Seek to audio sample position.
     *
     * @param slotID the slot id
     * @param position the position
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized void seekToAudioSample(int slotID, long position) throws IOException {
        // Non-stream and released slots are ignored without error.
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot instanceof MediaSlotStream)
            ((MediaSlotStream)mediaSlot).seekToAudioSample(position);
    }

    /**
     * Gets the format.
     *
     * @param slotID the slot id
     * @return the format
     */
    public synchronized MediaFormat getFormat(int slotID) {
        // Returns null for image, color pattern and released slots.
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot instanceof MediaSlotStream)
            return ((MediaSlotStream)mediaSlot).getFormat();
        else
            return null;
    }

    /**
     * Gets the output format.
     *
     * @param slotID the slot id
     * @return the output format
     */
    public synchronized MediaFormat getOutputFormat(int slotID) {
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot instanceof MediaSlotStream)
            return ((MediaSlotStream)mediaSlot).getOutputFormat();
        else
            return null;
    }

    /**
     * Gets the audio bit depth.
     *
     * @param slotID the slot id
     * @return the audio bit depth
     */
    public synchronized int getAudioBitDepth(int slotID) {
        // Returns 0 for any slot that is not a stream slot, including released ones.
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot instanceof MediaSlotStream)
            return ((MediaSlotStream)mediaSlot).getAudioBitDepth();
        else
            return 0;
    }

    /**
     * Gets the bytes per sample.
     *
     * @param slotID the slot id
     * @return the bytes per sample
     */
    public synchronized int getBytesPerSample(int slotID) {
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);
        if (mediaSlot instanceof MediaSlotStream)
            return ((MediaSlotStream)mediaSlot).getBytesPerSample();
        else
            return 0;
    }

    /**
     * <p>
     * Go to next sample.
     * </p>
     *
     * @param slotID the slot id
     * @return the result of the slot's nextSample, or false if the slot has been released.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized boolean nextSample(int slotID) throws IOException {
        // Works for every slot type. A released slot returns false, the same result a caller sees
        // at end of stream.
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);

        if (mediaSlot != null) {
            return mediaSlot.nextSample();
        } else {
            return false;
        }
    }

    /**
     * <p>
     * Requests a frame from the stream slot.
     * </p>
     *
     * @param slotID the slot id
     * @param sourcePosition the position in source time
     * @param outputPosition the position in output time
     * @param keyFrameOnly the key frame only
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized boolean requestFrame(int slotID, long sourcePosition, long outputPosition, boolean keyFrameOnly) throws IOException {
        MediaSlot mediaSlot = mMediaSlotList.get(slotID);

        if (mediaSlot != null) {
            // The cast requires a stream slot. An image or color pattern ID throws
            // ClassCastException here instead of returning false.
            return ((MediaSlotStream)mediaSlot).requestFrame(sourcePosition, outputPosition, keyFrameOnly);
        } else {
            return false;
        }
    }

}
