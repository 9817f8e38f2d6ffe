/*
 * Wraps a ParticleSlot as a Callable; since that slot's load does no work, calling it always
 * yields true.
 */
package app.slots;

import java.util.concurrent.Callable;

public class ParticleSlotTask implements Callable<Boolean>
{
    public final ParticleSlot slot;

    public ParticleSlotTask(ParticleSlot slot)
    {
        this.slot = slot;
    }

    @Override
    public Boolean call()
    {
        return slot.load();
    }
}
