/*
 * Registers a particle effect named "ParticleGLFX" whose shader getters both return null. It holds
 * a ParticleSystem reference that setManager stores and getManager returns.
 */
package app.particle;

import glfx.param.Effect;

import java.util.List;

public class ParticleGlfxProgram extends Effect {
    public ParticleSystem manager;

    public ParticleGlfxProgram() {
        super("ParticleGLFX", "0", "private_", null, null, null, null, null, null, null, false);
    }

    public void setManager(ParticleSystem manager) {
        this.manager = manager;
    }

    public ParticleSystem getManager() {
        return this.manager;
    }

    @Override
    public String getVertexShaderCode(String key) {
        return null;
    }

    @Override
    public String getFragmentShaderCode(String key) {
        return null;
    }

    @Override
    public String getLocalizedName() {
        return "ParticleGLFX";
    }
}
