/*
 * Wraps a FileSlot as a Callable; its result is always false, because FileSlot.load returns false.
 */
package app.slots;

import java.util.concurrent.Callable;

public class FileSlotTask implements Callable<Boolean>
{
    public final FileSlot slot;

    public FileSlotTask(FileSlot slot)
    {
        this.slot = slot;
    }

    @Override
    public Boolean call()
    {
        return slot.load();
    }
}
