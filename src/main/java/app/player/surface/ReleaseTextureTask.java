/*
 * Releases a texture surface's texture, if one exists, and then releases the surface itself with
 * false.
 */
package app.player.surface;

public class ReleaseTextureTask implements Runnable {
	public final PlayerSurfaces.TextureSurface textureSurface;

	public ReleaseTextureTask(PlayerSurfaces.TextureSurface textureSurface) {
		this.textureSurface = textureSurface;
	}

	@Override
	public void run() {
		if (PlayerSurfaces.TextureSurface.getTexture(this.textureSurface) != null) {
			PlayerSurfaces.TextureSurface.getTexture(this.textureSurface).release();
			// Clearing the stored texture and the helper's target makes later null checks, such as
			// the one in UpdateTextureTask, skip the released texture.
			PlayerSurfaces.TextureSurface.setTexture(this.textureSurface, null);
			PlayerSurfaces.TextureSurface.getHelper(this.textureSurface).setTarget(null);
		}

		this.textureSurface.release(false);
	}
}
