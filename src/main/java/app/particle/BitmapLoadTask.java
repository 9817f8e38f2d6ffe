/*
 * Runnable that writes one decoded bitmap into the renderer's texture and then marks its lazy
 * bitmap as loaded.
 */
package app.particle;

import android.graphics.Bitmap;

public class BitmapLoadTask implements Runnable {
    public final Bitmap bitmap;
    public final int height;
    public final ParticleRender loader;
    public final LazyBitmap resource;
    public final int width;

    public BitmapLoadTask(ParticleRender renderingLoader, Bitmap bitmap, int width, int height, LazyBitmap resource) {
        this.loader = renderingLoader;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.resource = resource;
    }

    @Override
    public void run() {
        // A texture id of -1 means no texture exists yet, so the upload is skipped and the load
        // state is left unchanged.
        if (-1 != this.loader.textureId) {
            this.loader.loadSubTexture(this.bitmap, this.width, this.height);
            this.resource.setState(LazyBitmap.LoadState.Loaded);
        }
    }
}
