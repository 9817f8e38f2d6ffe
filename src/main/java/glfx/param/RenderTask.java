/*
 * Marks the target binding as uploaded first, then passes its param to
 * TextureParam.releaseTexture.
 */
package glfx.param;

public class RenderTask implements Runnable{
    public final GlTextureBinding target;

    public RenderTask(GlTextureBinding target) {
        this.target = target;
    }

    @Override
    public void run() {
        GlTextureBinding.setUploaded(this.target, true);
        TextureParam.releaseTexture(this.target.param);
    }
}
