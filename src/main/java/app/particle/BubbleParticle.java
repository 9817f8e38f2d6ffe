package app.particle;

import java.util.Random;

/**
 * Moves along its direction under accumulating gravity, with an optional sideways zigzag, and
 * fades in and out by progress.
 */
public class BubbleParticle extends Particle {

	// Bubble particle shared static resources
	public static Vector3 DEFAULT_GRAVITY = new Vector3(0.0f, 1.0f, 0.0f);

	public ParticleBubble bubbleSpec;
	
	//////////////////////////// Members ///////////////////////////////
	// speed/size/angle/rotSpeed
	public float baseVelocity;
	public float velocity;
	public Vector3 direction;
	
	public float initialSize;
	public int initialColor;

	public float radianSpeed; // rotation speed
	private float initialRadianSpeed;
	
	// wave animation attributes
	public long baseWavePeriod;
	private long initialWavePeriod;
	public long wavePeriod;
	public long waveTime;
	public Vector3 waveAcceleration;
	public Vector3 waveOffset;
	public float waveVariance;
	
	// gravity data
	public Vector3 gravityAccum;
	public Vector3 gravity;
	public float gravityScale;
	
	// fading
	public float fadeIn;
	public float fadeOut;

	public BubbleParticle (ParticleBubble bubbleEmitter, int emitterIndex, long startTime, int animationIndex, int animationCount, Random random) {
		super(emitterIndex, bubbleEmitter, startTime, animationIndex, animationCount, random);
		
		bubbleSpec = bubbleEmitter;
		type = ParticleType.Bubble;
		
		ParticleBubble.BubbleAttributes config = (ParticleBubble.BubbleAttributes)bubbleEmitter.getConfig();

		// init with base position
		initialPosition = bubbleSpec.getFactoryAt(emitterIndex);
		position = new Point3(initialPosition);

		// Calculate move direction
		direction = bubbleSpec.getEffectAt(emitterIndex);
		
		// size
		size = config.size * (1.0f + random.nextFloat() * bubbleEmitter.getSize() / 100.0f);
		initialSize = size;
		
		// rotation
		rotation = 0;
		
		// initial color, init in Particle
		initialColor = color;
		
		// radian speed (rotation speed)
		radianSpeed = config.radianSpeed * (1.f + random.nextFloat() * config.radianSpeedVariation / 100.f);
		initialRadianSpeed = radianSpeed;
		
		// speed control
		baseVelocity = (config.speed * (1.f + random.nextFloat() * bubbleEmitter.getSpeed() / 100.f));
		// For example, a configured speed of 100 becomes 1 unit per second.
		baseVelocity *= 0.01f;		// scale down the configured speed
		velocity = baseVelocity;	// set current velocity to initial value
		
		// wave motion control
		if (config.wavePeriod > 0) {
			wavePeriod = (long)(config.wavePeriod * (1.f + random.nextFloat() * (float)bubbleEmitter.getWavePeriod() / 100.f));
			wavePeriod *= 2;	// double the wave period
			baseWavePeriod = wavePeriod;
			initialWavePeriod = wavePeriod;

			// initial the wave acceleration, perpendicular to the direction
			waveAcceleration = new Vector3(direction.y, -direction.x, direction.z);
			// randomly flip the wave side
			if (random.nextFloat() > 0.5f) {
				waveAcceleration.scale(-1);
			}
			float af = config.acceleration * (1.f + random.nextFloat() * config.accelerationVariation / 100.f);
			af *= 0.01f;  // scale down the configured wave acceleration
			waveAcceleration.scale(af);
			waveTime = 0;
			
			// initial wave offset
			float seconds = -wavePeriod / 2f / 1000f;	// msec -> sec
			waveOffset = new Vector3(waveAcceleration);
			waveOffset.scale(seconds);
			
			// asymmetric control, a percent of asymmetric relative to 1.0f
			waveVariance = config.asymmetric;
		}
		
		// gravity control
		gravity = new Vector3(DEFAULT_GRAVITY);
		gravityScale = config.gravity;
		gravityScale *= 0.01f;  // scale down the configured gravity
		gravity.scale(gravityScale);
		gravityAccum = new Vector3(0.0f, 0.0f, 0.0f);	// used to calculate next gravity
		
		// fading control
		fadeIn = config.fadeInEnd;
		fadeOut = config.fadeOutStart;
		
		// animation
		animationDuration = config.animationDuration / animationCount;
		
		// apply the initial animation values
		updateMotion(0);
		
		// debug
		debug("ParticleBubble, life %d, start time %d, fade(%f, %f), color 0x%08x", life, startTime, fadeIn, fadeOut, color);
		debug("                source index %d, animation count %d, animation update duration %d", animationIndex, animationCount, animationDuration);
		debug("                size %f, position (%f, %f, %f), radian speed %f", size, position.x, position.y, position.z, radianSpeed);
		debug("                direction (%f, %f, %f), Velocity %f, gravity (%f, %f, %f)", direction.x, direction.y, direction.z, velocity, gravity.x, gravity.y, gravity.z);
		if (baseWavePeriod > 0) {
		debug("                WavePeriod %d, Wave acceleration (%f, %f, %f)", wavePeriod, waveAcceleration.x, waveAcceleration.y, waveAcceleration.z);
		}
	}
	
	@Override
	public void updateMotion(float progress) {
		// Until the spec is ready, or when life has no base, the constructor's motion values stay
		// in effect.
		if (baseLife > 0 && bubbleSpec.isReady()) {
			// color values
			color = bubbleSpec.getColor(this.progress, initialColor);
			
			// pitch, rotation, bubble angle does not has rotation
			angle = bubbleSpec.getAngle(progress, this.angle);
			rotation = 0;
			
			// scale (frame init scale * basic animation scale)
			float value = bubbleSpec.getSizeScale(progress, 1.0f);
			size = initialSize * value * scale;
			
			// wave period scale
	    	value = bubbleSpec.getWaveScale(progress, 1.0f);
	    	baseWavePeriod = (long)(initialWavePeriod * value);
			
			// speed control, re-init speed
			value = bubbleSpec.getSpeedScale(progress, 1.0f);
			// Recomputed from the base value each call, so the scale does not compound.
			velocity = baseVelocity * value;

	    	// gravity, re-init gravity scale
	    	value = bubbleSpec.getGravityScale(progress, 1.0f);
	    	float val = gravityScale * value;
	    	// A fresh copy of the default, so the gravity scale is not applied on top of last
	    	// frame's.
	    	gravity = new Vector3(BubbleParticle.DEFAULT_GRAVITY);
	    	gravity.scale(val);

	    	// radian speed - rotation speed
	    	value = bubbleSpec.getRadianSpeedScale(progress, 1.0f);
	    	radianSpeed = initialRadianSpeed * value;
		}
	}

	@Override
	public void advance(long currentTimeMillis) {
		// fading control - fade in
		float fade = 1.0f;	// fading ratio
		
		// Fade in when progress is below fadeIn, and fade out when it is past fadeOut. For
		// example, fadeIn 0.2 at progress 0.1 gives 0.5, and fadeOut 0.8 at progress 0.9 gives
		// 0.5. A value of 0 or 1 disables the matching fade. Fade in wins if both ranges overlap.
		if (fadeIn != 0.0f && progress < fadeIn) {
		 	fade = progress / fadeIn;
		 	log("Update at %d, progress %f, fade in  %f", currentTimeMillis, progress, fade);
		} else if (fadeOut != 1.0f && progress > fadeOut) {
		  	fade = (1 - progress) / (1 - fadeOut);
		   	log("Update at %d, progress %f, fade out  %f", currentTimeMillis, progress, fade);
		} else {
			log("Update at %d, progress %f", currentTimeMillis, progress);
		}

		alpha *= fade;

		// move
		long interval = currentTimeMillis - lastUpdateTime;
		Vector3 deltaMove = new Vector3(this.direction);
		deltaMove.scale(velocity * interval / 1000f);	    // speed and msec -> sec

		// gravity
    	Vector3 deltaGravity = new Vector3(this.gravity);
    	deltaGravity.scale(interval / 1000f);
		gravityAccum.add(deltaGravity);			// gravity calculation
		// The accumulated gravity joins every step's move, so the pull grows the longer the
		// particle lives.
		deltaMove.add(gravityAccum);			// apply gravity acceleration on bubble direction move
	
        // wave at direction with asymmetric
		if (wavePeriod > 0) {
			Vector3 wave = new Vector3(waveAcceleration);
			wave.scale(interval / 1000f);
			waveOffset.add(wave);

			waveTime += interval;
			// After each period the sideways push reverses. The next period varies by plus or
			// minus variance percent of the base; 20 on 2000 ms gives 1600 to 2400 ms.
			if (waveTime > wavePeriod) {
				waveTime = 0;
				this.waveAcceleration.scale(-1);	// slow down and then speed up
				float variance = waveVariance / 100f;
				this.wavePeriod = (long)(baseWavePeriod * (1.0f - variance + (2.0f * variance * random.nextFloat())));
			}
			
			deltaMove.add(waveOffset);
		}
		
		// update position
		position.translate(deltaMove);
		
		// accumulate rotation, used radian speed
		angle += radianSpeed * interval / 1000f;
		
		// animation size
		this.size = initialSize * scale;

		// bubble particle does not have 3D rotation
		rotation = 0;
		
		// Must stay last so the next interval is measured from this update.
		lastUpdateTime = currentTimeMillis;
		
		log("Update at %d, progress %f, done", currentTimeMillis, progress);
	}
	
	public void debug(String fmt, Object... args) {
	}

	// Disable log output
	@Override
	public void log(String fmt, Object... args) {
	}
}
