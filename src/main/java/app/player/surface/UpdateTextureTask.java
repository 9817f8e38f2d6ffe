/*
 * Calls updateTexImage on a texture surface's texture and then notifyUpdated. Both calls are
 * skipped when the output surface or the texture is null, for example after ReleaseTextureTask has
 * cleared the texture.
 */
package app.player.surface;

public class UpdateTextureTask implements Runnable {
	public final PlayerSurfaces.TextureSurface textureSurface;

	public UpdateTextureTask(PlayerSurfaces.TextureSurface textureSurface) {
		this.textureSurface = textureSurface;
	}

	@Override
	public void run() {
		if (this.textureSurface.outputSurface != null && PlayerSurfaces.TextureSurface.getTexture(this.textureSurface) != null) {
			PlayerSurfaces.TextureSurface.getTexture(this.textureSurface).updateTexImage();
			this.textureSurface.notifyUpdated();
		}

	}
}
