/*
 * Binds a TextureParam's bitmap to a sampler uniform. createTexture makes a GL texture name and
 * starts an upload on the shared executor, and bindToProgram uploads first if needed. The
 * synchronous path waits on the param's lock until the worker task has stored a bitmap, then
 * uploads it on the calling render thread. release deletes the texture and drops one bitmap
 * reference.
 */
package glfx.param;

import android.opengl.GLES20;
import app.gl.render.GLRenderThread;

public class GlTextureBinding extends UniformTextureBinding {

	public final TextureParam param;

	/**
	 * Holds the GL texture name in slot 0; -1 means none is allocated.
	 */
	public int textureIds[] = {-1};

	public boolean uploaded = false;

	public Runnable uploadCallback = new RenderTask(this);

	public GlTextureBinding(TextureParam param_, String uniformName_) {

		super(uniformName_);

		param = param_;
	}

	public static boolean setUploaded(GlTextureBinding glTextureBinding, boolean uploaded_) {

		glTextureBinding.uploaded = uploaded_;

		return uploaded_;
	}

	public static Runnable getUploadCallback(GlTextureBinding glTextureBinding) {

		return glTextureBinding.uploadCallback;
	}

	public static int[] getTextureIds(GlTextureBinding glTextureBinding) {

		return glTextureBinding.textureIds;
	}

	@Override
	public void reset() {
	}

	@Override
	public void bindToProgram(int programHandle) {

		if (!uploaded) {
			// The current thread must be a GLRenderThread, or the cast throws ClassCastException.
			upload((GLRenderThread) Thread.currentThread(), false);
		}

		// Takes the render thread's running unit counter and advances it, so the next binding
		// bound after this one gets the following unit.
		int unit = GLRenderThread.getActiveCount();

		GLRenderThread.setActiveCount(GLRenderThread.getActiveCount() + 1);

		GLES20.glUniform1i(GLES20.glGetUniformLocation(programHandle, uniformName), unit);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

	}

	@Override
	public void release() {

		GLES20.glDeleteTextures(1, textureIds, 0);

		textureIds[0] = -1;

		uploaded = false;

		TextureParam.releaseTexture(param);

	}

	@Override
	public void createTexture(boolean async) {

		// Fills textureIds[0] before the upload, because both upload paths pass that slot as the
		// target.
		GLES20.glGenTextures(1, textureIds, 0);

		upload((GLRenderThread) Thread.currentThread(), async);
	}

	public final void upload(GLRenderThread thread, boolean async) {

		if (uploaded) {
			return;
		}

		// With a full queue, CallerRunsPolicy runs the task right here on the caller.
		TextureParam.getUploadExecutor().execute(new TextureUploadTask(this, async, thread));

		if (!async) {

			boolean interrupted = false;

			synchronized (TextureParam.getLock(param)) {
				// Loops because wait can wake spuriously; an interrupt is logged and the wait
				// continues until a bitmap exists.
				while (TextureParam.getBitmap(param) == null) {
					try {
						TextureParam.getLock(param).wait();
					} catch (InterruptedException exception) {

						TextureParam.logError("uploadTexture(), Interrupted! (exception %s)", new Object[]{exception.getMessage()});

						interrupted = true;
					}
				}
			}

			if (interrupted) {
				// Restores the interrupt flag that the caught exception cleared.
				Thread.currentThread().interrupt();
			}

			// Counts this upload's use of the bitmap before handing it to the render thread.
			TextureParam.retainTexture(param);

			thread.uploadTexture2D(TextureParam.getBitmap(param), textureIds[0], false, uploadCallback);
		}
	}
}
