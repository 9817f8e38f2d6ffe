/*
 * Links a TextureView's surface lifecycle to the MovieController's player. When the surface
 * appears, it marks the player ready, restarts the player for portrait or landscape by comparing
 * width with height, attaches a new Surface, records the view size and restores state. Size
 * changes update the player's video size and the view rect. Destruction releases the Surface and
 * clears readiness.
 */
package app.editor.preview;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public class SurfaceListener implements TextureView.SurfaceTextureListener {
    public Surface surface;
    public final MovieController controller;

    public SurfaceListener(MovieController controller) {
        this.controller = controller;
    }

    public final void updateState(boolean portrait) {
        // The current player is released before one is started for the new orientation.
        this.controller.releasePlayer();
        MovieController.startPlayer(this.controller, portrait);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Log.i(MovieController.getTag(), "onSurfaceTextureAvailable: (w, h) " + width + ", " + height);
        boolean portrait;
        // A square surface counts as landscape.
        if (width < height) {
            portrait = true;
        } else {
            portrait = false;
        }

        MovieController.getPlayerReady(this.controller).set(true);
        this.updateState(portrait);
        // If startPlayer produced no player, no Surface is created, although the ready flag is
        // already true.
        if (MovieController.getPlayer(this.controller) == null) {
            return;
        }
        this.surface = new Surface(texture);
        MovieController.getPlayer(this.controller).setSurface(texture, this.surface);
        MovieController.getPlayer(this.controller).setVideoSize(width, height);
        MovieController.getViewRect(this.controller).set(0, 0, width, height);
        // restoreState runs last, once the surface and the size are set.
        this.controller.restoreState();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Log.i(MovieController.getTag(), "onSurfaceTextureDestroyed");
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        MovieController.getPlayerReady(this.controller).set(false);
        MovieController.resetReady(this.controller);
        // Returning true tells TextureView that no rendering happens after this and the
        // SurfaceTexture can be released.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        Log.i(MovieController.getTag(), "Change to size : w " + width + ", h " + height);
        if (MovieController.getPlayer(this.controller) != null) {
            MovieController.getPlayer(this.controller).setVideoSize(width, height);
        }

        MovieController.getViewRect(this.controller).set(0, 0, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
}
