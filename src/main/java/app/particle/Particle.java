/*
 * Base for animated particles. The constructor sets the lifetime, scale range and timing from the
 * emitter, and update drives each frame. update marks the particle dead once its age exceeds its
 * life. Otherwise it sets progress to age over life, interpolates the scale, steps the animation
 * frame index and resets alpha from the emitter rate. It then calls the subclass's advance and
 * then updateMotion. lastUpdateTime starts at the start time, which gives subclasses a base for
 * measuring frame intervals.
 */
package app.particle;

import android.graphics.Color;

import java.util.Random;

public abstract class Particle {
	public ParticleEmitter spec;
	
    public enum ParticleType {
    	Bubble,
        Star,
        ParaCurve,
        Spiral
    }

    // Position
    public Point3 position;
    public Point3 initialPosition;

    // Visual
    public int color;

    // Animation source index
    public int animationIndex;
    public int animationCount;

    // Current animation update time
    public long animationDuration;
    public long lastAnimationTime;

    // rotation
    public float angle;
    public float rotation;

    // size
    public float startScale;
    public float endScale;
    public float scale;
    public float size;

    // timer
    public long startTime;
    public long life;
    public long baseLife;
    public long lastUpdateTime;
    public float progress;

    public boolean dead;

    public Random random;
    public float alpha;

	// for particle type specific data
	public ParticleType type;

	//////////////////////////// Methods ///////////////////////////////
    public Particle(int index, ParticleEmitter spec, long startTime, int animationIndex, int animationCount, Random random) {
        this.spec = spec;
        ParticleEmitter.EmitterConfig config = spec.getConfig();

        // With a positive base life, life is stretched by up to the variation percent: a base of
        // 1000 and a variation of 20 give a life between 1000 and 1200. Otherwise the emitter's
        // elapsed time is used as the life.
        baseLife = spec.getCurrentLife();
        if (baseLife > 0) {
            life = (long)(baseLife * (1.0f + random.nextFloat() * spec.getCurrentLifeVariation() / 100.0f));
        } else {
            life = spec.getElapsedTime();
        }

        progress = 0.0f;
        this.startTime = startTime;
        lastUpdateTime = startTime;
        dead = false;
        this.random = random;
        
        ScaleMode scaleMode = ScaleMode.NoChange;
        if (scaleMode == ScaleMode.Random) {
        	float f = randomRange(0, 1);
        	if (f > 0.5f) {
        		scaleMode = ScaleMode.SmallToLarge;
        	} else {
        		scaleMode = ScaleMode.LargeToSmall;
        	}
        }
        if (scaleMode == ScaleMode.NoChange) {
            startScale = 1;
            endScale = 1;
        }
        else if (scaleMode == ScaleMode.SmallToLarge) {
            startScale = randomRange(0, 1);
            endScale = startScale + config.scale * randomRange(0, 1);                
        }
        else if (scaleMode == ScaleMode.LargeToSmall) {
            endScale = randomRange(0, 1);
            startScale = endScale + config.scale * randomRange(0, 1);
        }

        this.animationIndex = animationIndex;
        this.animationCount = animationCount;
        animationDuration = 0;		// subclass can change this
        lastAnimationTime = 0;
        angle = 0;
        color = Color.WHITE;
    }

    public final void updateScale() {
        // Moves linearly from startScale at progress 0 to endScale at progress 1. A start of 1 and
        // an end of 3 at progress 0.5 give 2.
        scale = startScale + (endScale - startScale) * progress;
    }

    public float randomRange(float minimum, float maximum) {
        // Returns a value in [minimum, maximum) drawn from the particle's own Random.
        return minimum + (maximum - minimum) * random.nextFloat();
    }
    
    public static int applyAlpha(int color, float a) {
    	// Only the alpha channel is scaled, with fractions truncated: a of 0.5 turns alpha 200
    	// into 100.
    	return Color.argb((int)(Color.alpha(color) * a), Color.red(color), Color.green(color), Color.blue(color));
    }
    
    public int getColor() {
    	return applyAlpha(color, alpha);
    }

	public Point3 getPosition() {
		return position;
	}
    
    public final void update(long currentTime) {
        // The age check is strict, so the particle still updates on the frame where its age equals
        // its life, and progress there is exactly 1.
        if (currentTime - startTime > life) {
            dead = true;
            log("Update at %d, dead (life %d, elapsed time %d)", currentTime, life, currentTime - startTime);
        } else {
            progress = (float) (currentTime - startTime) / life;
            updateScale();

            // Update animation frame if any
            if (animationDuration > 0 && animationCount > 1) {
                // The frame index moves forward by at most one per update and wraps to 0 after the
                // last frame. lastAnimationTime starts at 0, so the first check measures from time
                // zero.
                if (currentTime - lastAnimationTime >= animationDuration) {
                    animationIndex++;

                    if (animationIndex >= animationCount) {
                        animationIndex = 0;
                    }

                    lastAnimationTime = currentTime;
                }
            }
            
            // Alpha is reset from the emitter rate before every advance, so a fade that a subclass
            // multiplies into alpha does not build up across frames.
            alpha = spec.getRate();
            advance(currentTime);
            
            // updateMotion runs after advance and uses the progress just computed for this frame.
            updateMotion(progress);
            
            log("Update at %d, progress %f, position (%f, %f, %f), color 0x%08X, angle %f, fade rate %f", currentTime, progress, position.x, position.y, position.z, color, angle, alpha);
        }
    }
	
	public abstract void log(String fmt, Object... args);
	public abstract void advance(long currentTimeMillis);
	public abstract void updateMotion(float progress);
	
	public enum ScaleMode {
		NoChange,
		SmallToLarge,
		LargeToSmall,
		Random
	}
}
