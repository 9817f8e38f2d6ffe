/*
 * Simulates one twinkling star particle: its brightness cycles through fade-in, bright and
 * fade-out and then starts again, while its angle turns at a per-particle speed. The constructor
 * randomizes size, turning speed, blink times and angle from the factory's config. It then applies
 * the factory's curves through updateMotion at progress 0. After that, advance steps the blink
 * cycle and the angle each frame, and updateMotion reapplies the curves as stream progress
 * changes.
 */
package app.particle;

import java.util.Random;

public class ParticleStar extends Particle {
        private enum FadeState {
            FadeIn,
            Bright,
            FadeOut
        }

        public boolean attachedEmitter;
        public long brightTime;
        public long brightRemaining;
        public long fadeTime;
        public long fadeRemaining;
        public boolean fullFrame;

        public float baseSize;
        public float radianSpeed;
        private float initialRadianSpeed;
        public int initialColor;
        public FadeState state;

        public ParticleStarFactory factory;

        public ParticleStar(
                ParticleStarFactory factory,
                int sourceIndex,
                long targetTime,
                int animationIndex,
                int spriteCount,
                Random random) {
            super(sourceIndex, factory, targetTime, animationIndex, spriteCount, random);
            this.factory = factory;
            type = ParticleType.Star;

            ParticleStarFactory.ParticleStarAttributes config =
                    (ParticleStarFactory.ParticleStarAttributes) factory.getConfig();
            initialPosition = factory.getFactoryAt(sourceIndex);
            position = new Point3(initialPosition);

            // Each variation is a percentage added on top of the base, never subtracted: value *
            // (1 + variation * r / 100), with r in [0, 1). With size 3 and a current size
            // variation of 200, r = 0.5 gives 3 * 2 = 6.
            baseSize = config.size * (1.0f + (factory.getCurrentSize() * random.nextFloat()) / 100.0f);
            size = baseSize;
            rotation = 0.0f;
            initialColor = color;
            radianSpeed = config.radianSpeed * (1.0f + (config.radianSpeedVariation * random.nextFloat()) / 100.0f);
            initialRadianSpeed = radianSpeed;

            brightTime = config.brightTime;
            if (brightTime > 0) {
                brightTime = (long)(brightTime * (1.0f + (config.brightTimeVariation * random.nextFloat()) / 100.0f));
            }

            fadeTime = config.fadeTime;
            if (fadeTime > 0) {
                fadeTime = (long)(fadeTime * (1.0f + (config.fadeTimeVariation * random.nextFloat()) / 100.0f));
            }

            // With no bright time but a fade, the bright phase fills the rest of the life after
            // one fade in and one fade out. For example, life 1000 and fadeTime 200 give 600.
            if (brightTime <= 0 && fadeTime > 0) {
                brightTime = life - fadeTime * 2;
            }

            brightRemaining = 0;
            fadeRemaining = fadeTime;
            state = FadeState.FadeIn;

            angle = config.angle * (1.0f + (config.angleVariation * random.nextFloat()) / 100.0f);
            attachedEmitter = config.attachedEmitter;

            updateMotion(0.0f);
            logInfo("ParticleStar, life %d, start time %d, blink time(%d, %d), color 0x%08x",
                    life, startTime, brightTime, fadeTime, color);
            logInfo("              source index %d, animation count %d, animation update duration %d",
                    sourceIndex, animationCount, animationDuration);
            logInfo("              size %f, position (%f, %f, %f), angle %f, radian speed %f",
                    size, position.x, position.y, position.z, angle, radianSpeed);
            logInfo("              Attached emitter %b, full frame %b",
                    attachedEmitter, fullFrame);
        }

        public void logInfo(String fmt, Object... args) {
        }

        @Override
        public void log(String fmt, Object... args) {
        }

        @Override
        public void advance(long moment) {
            // Time since the previous advance; lastUpdateTime is set at the end, so the next call
            // measures from here.
            long progress = moment - lastUpdateTime;
            float rate = 1.0f;

            if (0 != brightTime || 0 != fadeTime) {
                if (FadeState.FadeIn == state) {
                    // The rate is taken before the subtraction, so it reflects the state at the
                    // start of the step. For example, fadeTime 200 with 150 remaining gives 0.25.
                    if (fadeRemaining >= 0 && fadeTime > 0) {
                        rate =  (float)(fadeTime - fadeRemaining) / (float)fadeTime;
                        fadeRemaining -= progress;
                    }

                    if (fadeRemaining <= 0) {
                        state = FadeState.Bright;
                        // fadeRemaining is zero or negative here, so the overshoot is taken off
                        // the bright phase instead of being lost. The same carry happens at every
                        // phase change.
                        brightRemaining = brightTime + fadeRemaining;
                    }

                    log("Update at %d, progress %f, fadeIn state (%d of %d), fade rate %f",
                            moment, this.progress, fadeRemaining, fadeTime, rate);
                } else if (FadeState.Bright == state) {
                    // With brightTime zero or negative, the star stays in Bright and never fades
                    // out again.
                    if (brightTime > 0) {
                        brightRemaining -= progress;

                        if (brightRemaining <= 0) {
                            state = FadeState.FadeOut;
                            fadeRemaining = fadeTime + brightRemaining;
                        }
                    }

                    log("Update at %d, progress %f, bright state (%d of %d), fade rate %f",
                            moment, this.progress, brightRemaining, brightTime, rate);
                } else if (FadeState.FadeOut == state) {
                    if (fadeRemaining >= 0 && fadeTime > 0) {
                        rate = (float)fadeRemaining / (float)fadeTime;
                        fadeRemaining -= progress;
                    }

                    if (fadeRemaining <= 0) {
                        state = FadeState.FadeIn;
                        fadeRemaining = fadeTime + fadeRemaining;
                    }

                    log("Update at %d, progress %f, fadeout state (%d of %d), fade rate %f",
                            moment, this.progress, fadeRemaining, fadeTime, rate);
                } else {
                    log("Update at %d, progress %f, unknown state (%d, %d)",
                            moment, this.progress, brightRemaining, fadeRemaining);
                }
            }

            // alpha is scaled rather than replaced, so the result depends on what alpha held
            // before this call. With both blink times zero, the rate stays 1.
            alpha *= rate;
            if (attachedEmitter) {
                position = factory.getFactory();
            }

            // radianSpeed is angle per 1000 units of moment: 500 units at speed 2 adds 1.
            angle += (progress * radianSpeed) / 1000.0f;
            size = baseSize * scale;
            rotation = 0.0f;

            lastUpdateTime = moment;
        }

        @Override
        public void updateMotion(float streamProgress) {
            // The curves apply only when the factory reports ready; a zero or negative baseLife
            // also skips them.
            if (baseLife <= 0 || !factory.isReady()) {
                return;
            }

            color = factory.getColor(streamProgress, initialColor);
            angle = factory.getAngle(streamProgress, angle);
            float sizeScale = factory.getSizeScale(streamProgress, 1.0f);
            size = baseSize * sizeScale * scale;
            rotation = 0.0f;
            // The bright time curve defaults to the current value, so with no keyframes it leaves
            // brightTime as it is. The running countdown picks up a new value only at the next
            // change from FadeIn to Bright.
            brightTime = factory.getBrightTime(streamProgress, brightTime);

            float radianSpeedScale = factory.getRadianSpeedScale(streamProgress, 1.0f);
            // Scaling from the initial speed rather than the current one keeps repeated calls from
            // compounding.
            radianSpeed = initialRadianSpeed * radianSpeedScale;
        }
    }
