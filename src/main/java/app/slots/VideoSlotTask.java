/*
 * Wraps a VideoSlot as a Callable; an IOException from load surfaces through the Future as an
 * ExecutionException.
 */
package app.slots;

import java.io.IOException;
import java.util.concurrent.Callable;

public class VideoSlotTask implements Callable<Boolean>
{
    public final VideoSlot slot;

    public VideoSlotTask(VideoSlot slot)
    {
        this.slot = slot;
    }

    @Override
    public Boolean call() throws IOException
    {
        return slot.load();
    }
}
