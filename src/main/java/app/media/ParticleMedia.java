/*
 * Media backed by a particle system, whose path names a template that is loaded when the path is
 * assigned.
 */
package app.media;

import app.particle.ParticleGlfxProgram;
import app.particle.ParticleSystem;

public class ParticleMedia extends Media {

    public ParticleGlfxProgram particleSystem = null;
    public ParticleSystem particleData = null;

    /**
     * Creates the data object and the program and connects them through setManager, so both
     * getters return non-null objects.
     */
    public ParticleMedia() {
        particleData = new ParticleSystem();
        particleSystem = new ParticleGlfxProgram();
        particleSystem.setManager(particleData);
    }

    public ParticleGlfxProgram getParticleSystem() {
        return particleSystem;
    }

    public ParticleSystem getParticleData() {
        return particleData;
    }

    @Override
    public Orientation getOrientation() {
        return Orientation.ORIENTATION_0;
    }

    /**
     * Ignored, so orientation metadata is never written, and getOrientation always reports 0.
     */
    @Override
    public void setOrientation(Orientation model) {}

    /**
     * Stores the path in metadata first and then loads the template from it.
     */
    @Override
    public void setPath(String path) {
        super.setPath(path);
        particleData.loadTemplate(path);
    }

    @Override
    public String toString() {
        return "[MediaParticle " + this.hashCode() + " " + this.getPath() + "]";
    }
}
