/*
 * Wraps a ColorSlot as a Callable so its load can run on an executor thread.
 */
package app.slots;

import java.util.concurrent.Callable;

public class ColorSlotTask implements Callable<Boolean>
{
    public final ColorSlot slot;

    public ColorSlotTask(ColorSlot slot)
    {
        this.slot = slot;
    }

    @Override
    public Boolean call()
    {
        return slot.load();
    }
}
