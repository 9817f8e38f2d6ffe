/*
 * Runnable that passes a width and height to the owner's view via onSurfaceChanged, with a null
 * first argument.
 */
package app.player.surface;

public class SurfaceChangeTask implements Runnable {
    public final GLScaler owner;
    public final int height;
    public final int width;

    public SurfaceChangeTask(GLScaler owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        GLScaler.getViewOf(owner).onSurfaceChanged(null, width, height);
    }
}
