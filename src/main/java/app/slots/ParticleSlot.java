/*
 * Drives a ParticleSystem taken from ParticleMedia for rendering at requested times. The
 * constructor sets the system's current time to markIn divided by 1000. After that, requestFrame
 * updates the particles for each requested time, prepare and stop forward to the system, and
 * release stops it and drops the reference.
 */
package app.slots;

import app.media.ParticleMedia;
import app.particle.ParticleSystem;

import java.util.concurrent.Callable;

public class ParticleSlot implements Slot
{
    public ParticleSystem particleManager = null;

    public ParticleSlot(ParticleMedia source, long markIn)
    {
        log("MediaSlotParticle(" + source.getPath() + ")" );
        particleManager = source.getParticleData();
        // For example, markIn 2500000 sets the current time to 2500.
        particleManager.setCurrentTime(markIn / 1000);
    }

    @Override
    public boolean load()
    {
        android.util.Log.e("MediaSlotParticle", "nextSample()" );
        // Does no work; particles advance only through requestFrame.
        return true;
    }

    @Override
    public Callable<Boolean> createTask()
    {
        return new ParticleSlotTask(this);
    }

    public void prepare()
    {
        log("prepare");
        particleManager.prepare();
    }

    public void stop()
    {
        log("stop");
        particleManager.stop();
    }

    @Override
    public void release()
    {
        log("release");
        stop();
        // Any later prepare, stop or requestFrame throws NullPointerException.
        particleManager = null;
    }

    public boolean requestFrame(long timeUs)
    {
        log("requestFrame(" + timeUs + "), update particleManager");
        // Unlike the constructor, this passes the time through without dividing it.
        particleManager.updateParticles(timeUs);
        return true;
    }

    // Logging is disabled
    public final void log(String msg, Object... args)
    {
    }
}
