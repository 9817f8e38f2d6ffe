/*
 * Registers media slots of several kinds under integer ids and routes calls to them by id. Ids
 * come from one static counter shared by all managers, starting at 1. Callers add a slot, then
 * either load it on their own thread or submit its task to a cached thread pool, and request, seek
 * or trim frames according to the slot's type. Calls on an id of the wrong type are ignored,
 * return null or false, or throw InvalidParameterException. Shutdown stops the pool, waits for it,
 * then releases every slot.
 */
package app.slots;

import android.content.Context;
import android.media.MediaFormat;
import android.util.SparseArray;

import app.media.ColorPattern;
import app.media.ParticleMedia;
import app.render.FrameRequest;
import app.cloud.api.PausableThreadPool;

import media.playback.MediaFactory;
import media.playback.SampleSink;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SlotManager
{
    public final Context context;
    /**
     * Static, so ids keep increasing across manager instances.
     */
    public static final AtomicInteger NEXT_ID = new AtomicInteger(1);


    /**
     * Only removeSlot, releaseAll and shutdown lock the manager; adds and lookups on this map do
     * not.
     */
    public final SparseArray<Slot> slots = new SparseArray<>();
    public final PausableThreadPool executor;

    public SlotManager(Context context)
    {
        this.context = context;
        // Zero core threads, an unbounded maximum and a SynchronousQueue mean each submit hands
        // off to an idle thread or starts a new one. Idle threads exit after 60 seconds.
        executor = new PausableThreadPool(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
        // Tasks the pool rejects, such as after shutdown, are dropped silently. In that case
        // submitSlot returns a Future whose task never runs.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    public synchronized void shutdown()
    {
        // Do a forceful shutdown of the thread pool
        executor.shutdownNow();

        // Slots are released only after running tasks have finished.
        try
        {
            // Waits without a practical limit. An interrupt ends the wait early and restores the
            // interrupt flag, and the slots are still released.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        releaseAll();
    }

    public int addFileSlot(String path, int maxSize)
    {
        Slot slot = new FileSlot(path, maxSize);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public boolean loadSlot(int slotId) throws IOException
    {
        Slot slot = slots.get(slotId);
        // An unknown id yields false without calling anything.
        return null != slot && slot.load();
    }

    public Future<Boolean> submitSlot(int slotId)
    {
        Slot slot = slots.get(slotId);
        // Returns null for an unknown id; otherwise the slot's load runs on a pool thread.
        return null != slot ? executor.submit(slot.createTask()) : null;
    }

    public void prepareSlot(int slotId)
    {
        Slot slot = slots.get(slotId);
        // Only particle slots can be prepared; any other type or an unknown id throws.
        if (slot instanceof ParticleSlot)
            ((ParticleSlot)slot).prepare();
        else
            throw new InvalidParameterException("The specified slotID is not a stream slot.");
    }

    public synchronized void removeSlot(int slotId)
    {
        Slot slot = slots.get(slotId);
        if (null != slot)
        {
            slot.release();
            // Released before removal, so the slot no longer holds bitmaps or decoders once it
            // cannot be reached by id.
            slots.delete(slotId);
        }
    }

    public int addVideoSlot(String path, long markIn, long markOut, AtomicBoolean abortFlag, boolean fastSeek, double sourceSpeed) throws IOException
    {
        Slot slot = new VideoSlot(path, markIn, markOut, MediaFactory.SampleType.VIDEO, abortFlag, fastSeek, sourceSpeed);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public MediaFormat getFormat(int slotId)
    {
        Slot slot = slots.get(slotId);
        if (slot instanceof VideoSlot)
            return ((VideoSlot)slot).getFormat();
        else
            return null;
    }

    public SampleSink getFrameSource(int slotId)
    {
        Slot slot = slots.get(slotId);
        return (slot instanceof VideoSlot) ? ((VideoSlot)slot).getSource() : null;
    }

    public int addAudioSlot(String path, long markIn, long markOut, boolean fastSeek) throws IOException
    {
        // Audio slots get a fresh abort flag set to true and the default speed of 1.0.
        Slot slot = new VideoSlot(path, markIn, markOut, MediaFactory.SampleType.AUDIO, new AtomicBoolean(true), fastSeek);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public final synchronized void releaseAll()
    {
        // Releases the slots in index order and then empties the map. Being synchronized, it
        // cannot interleave with removeSlot.
        for (int i = 0, size = slots.size(); i < size; ++i)
        {
            Slot slot = slots.valueAt(i);
            if (null != slot)
                slot.release();
        }
        slots.clear();
    }

    public int addListSlot(List<String> list, int maxSize, long duration)
    {
        Slot slot = new FileSlot(list, maxSize, duration);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public int addColorSlot(ColorPattern pattern, int maxSize)
    {
        Slot slot = new ColorSlot(pattern, maxSize);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public int addResourceSlot(String path, int maxSize)
    {
        Slot slot = new ResourceSlot(context, path, maxSize);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public int addParticleSlot(ParticleMedia media, long markIn)
    {
        Slot slot = new ParticleSlot(media, markIn);
        int slotId = NEXT_ID.getAndIncrement();
        slots.append(slotId, slot);
        return slotId;
    }

    public void attachOutput(int slotId, SampleSink sink, Runnable flush) throws IOException
    {
        Slot slot = slots.get(slotId);
        if (slot instanceof VideoSlot)
            ((VideoSlot)slot).attachOutput(sink, flush);
        else
            throw new InvalidParameterException("The specified slotID is not a stream slot.");
    }

    public void setFrameCallback(int slotId, FrameCallback callback)
    {
        Slot slot = slots.get(slotId);
        // Video and particle slots have no frame callback, so they fall through to the exception
        // branch, as does an unknown id.
        if (slot instanceof FileSlot)
            ((FileSlot)slot).setFrameCallback(callback);
        else if (slot instanceof ColorSlot)
            ((ColorSlot)slot).setFrameCallback(callback);
        else if (slot instanceof ResourceSlot)
            ((ResourceSlot)slot).setFrameCallback(callback);
        else
            throw new InvalidParameterException("The specified slotID is not a image slot.");
    }

    public void seekSlot(int slotId, long time) throws IOException
    {
        Slot slot = slots.get(slotId);
        // Seeking applies only to VideoSlot, which serves both video and audio; any other id is
        // ignored.
        if (slot instanceof VideoSlot)
            ((VideoSlot)slot).seek(time);
    }

	public boolean requestFrame(int slotId, FrameRequest request) throws IOException
	{
		Slot slot = slots.get(slotId);
		// Video slots receive the whole request, while file and particle slots receive only
		// request.time. Colour slots, resource slots and unknown ids give false.
		if (slot instanceof VideoSlot)
			return ((VideoSlot)slot).requestFrame(request);
		else if (slot instanceof FileSlot)
			return ((FileSlot)slot).seekTo(request.time);
		else if (slot instanceof ParticleSlot)
            return ((ParticleSlot)slot).requestFrame(request.time);
		return false;
	}

	public void setRange(int slotId, long markInUs, long markOutUs)
    {
		Slot slot = slots.get(slotId);
		// Trimming is ignored for every type other than VideoSlot.
		if (slot instanceof VideoSlot)
			((VideoSlot)slot).trim(markInUs, markOutUs);
	}
}
