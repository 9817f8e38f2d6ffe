/*
 * Runnable that clears the decode cancel flag and the stop request on the ParticleSystem, then
 * runs its decoding loop, rethrowing any IOException as unchecked.
 */
package app.particle;

import java.io.IOException;

public class StartLoadTask implements Runnable {
    public final ParticleSystem manager;

    public StartLoadTask(ParticleSystem p_manager) {
        manager = p_manager;
    }

    @Override
    public void run() {
        ParticleSystem.getDecodeOptions(manager).mCancel = false;
        ParticleSystem.setStopRequested(manager, false);

        try {
            ParticleSystem.runDecodingThread(manager);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
}
