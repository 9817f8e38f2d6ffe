/*
 * Worker task that loads a binding's bitmap into its TextureParam under the param's lock. It then
 * wakes waiting synchronous uploaders, or starts the asynchronous upload itself.
 */
package glfx.param;

import app.gl.render.GLRenderThread;

public class TextureUploadTask implements Runnable {

	public final GlTextureBinding texture;

	public final boolean async;

	public final GLRenderThread context;

	public TextureUploadTask(GlTextureBinding texture_, boolean async_, GLRenderThread context_) {

		texture = texture_;
		async = async_;
		context = context_;
	}

	@Override
	public void run() {

		// Holding the lock makes storing the bitmap and notifying atomic for waiters in
		// GlTextureBinding.upload.
		synchronized (TextureParam.getLock(texture.param)) {

			TextureParam.setBitmap(texture.param, texture.param.loadBitmap());

			if (!async) {
				// The caller is waiting for the bitmap and uploads it itself.
				TextureParam.getLock(texture.param).notifyAll();
			} else {
				// Takes a reference, then asks the render thread to upload into the binding's
				// texture name.
				TextureParam.retainTexture(texture.param);
				context.uploadTexture2D(TextureParam.getBitmap(texture.param), GlTextureBinding.getTextureIds(texture)[0], true, GlTextureBinding.getUploadCallback(texture));
			}
		}

	}
}
