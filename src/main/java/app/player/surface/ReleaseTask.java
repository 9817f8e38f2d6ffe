/*
 * Runnable that, when run, asks the owner's FrameRenderer at that moment, if any, to release its
 * resources.
 */
package app.player.surface;

public class ReleaseTask implements Runnable {

    private final FrameGLView owner;

    public ReleaseTask(FrameGLView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getRenderer() != null) owner.getRenderer().releaseResources();
    }
}
