/*
 * Emitter whose particles all start at the emitter's own transform and which needs no extra
 * configuration. load builds a config from the XML element's shared emitter attributes and creates
 * the emitter with the system's random source. It then adds the emitter to the system and parses
 * its particle factories.
 */
package app.particle;

import java.util.Random;

import org.w3c.dom.Element;

public class PointEmitter extends Emitter {

	protected static class PointEmitterConfig extends EmitterConfig {
		// No extra parameters for point emitter
		public PointEmitterConfig() {
		}
	}

	public PointEmitterConfig pointConfig;

	public PointEmitter(String id, PointEmitterConfig cfg, Random r) {
		super(id, Emitter.EmitterType.Point, cfg, r);
		pointConfig = cfg;
	}

	@Override
	public EmitterConfig getConfig() {
		return pointConfig;
	}
	
	@Override
	public Point3 createTransform(int index) {
		// The same transform is returned for every index.
		return getTransform();
	}

	public static void load(Element emitterElement, String id, ParticleSystem ad) {
		PointEmitterConfig p = new PointEmitterConfig();

		parseEmitterAttrib(emitterElement, p);
		readAttributes(emitterElement, p);

		PointEmitter emitter = new PointEmitter(id, p, ad.getRandom());
		ad.addEmitter(emitter);
        ParticleEmitter.parseParticleFactories(emitterElement, emitter);
	}
	
	// point emitter reads no extra attributes
	public static void readAttributes(Element emitterElement, PointEmitterConfig p) {

	}

	@Override
	public void log(String fmt, Object... args) {
	}
}
