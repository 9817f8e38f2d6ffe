/*
 * Wraps a ResourceSlot as a Callable; it returns false only after the slot has been released.
 */
package app.slots;

import java.util.concurrent.Callable;

public class ResourceSlotTask implements Callable<Boolean>
{
    public final ResourceSlot slot;

    public ResourceSlotTask(ResourceSlot slot)
    {
        this.slot = slot;
    }

    @Override
    public Boolean call()
    {
        return slot.load();
    }
}
