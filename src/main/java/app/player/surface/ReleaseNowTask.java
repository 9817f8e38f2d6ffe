/*
 * A Runnable that, when run, releases a player surface by calling its release method with false.
 */
package app.player.surface;

public class ReleaseNowTask implements Runnable {
	public final PlayerSurfaces.PlayerSurface target;

	public ReleaseNowTask(PlayerSurfaces.PlayerSurface target) {
		this.target = target;
	}

	@Override
	public void run() {
		this.target.release(false);
	}
}
