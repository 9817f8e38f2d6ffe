/*
 * When run, takes the surface's lock first and then calls releaseLocked with false while holding
 * it.
 */
package app.player.surface;

public class ReleaseSurfaceTask implements Runnable {
   public final PlayerSurfaces.PlayerSurface target;

   public ReleaseSurfaceTask(PlayerSurfaces.PlayerSurface target) {
      this.target = target;
   }

   @Override
   public void run() {
      synchronized(this.target.lock) {
         PlayerSurfaces.PlayerSurface.releaseLocked(this.target, false);
      }
   }
}
