/*
 * Builds one rectangle particle from its factory's rectangle attributes. The constructor settles a
 * width and height, keeps them as unscaled base values, and stores the working copies in the
 * inherited size and rotation fields. Each call to advance recomputes those copies from the base
 * values and the current scale. Both logging methods discard their arguments.
 */
package app.particle;

import java.util.Random;

public class ParticleRectangle extends Particle {
    public float baseHeight;
    public float baseWidth;
    public int baseColor;
    public ParticleRectangleFactory factory;

    public ParticleRectangle(ParticleRectangleFactory factory, int spawnedTime, long currentTime, int spriteIndex, int spriteCount, Random random) {
        super(spawnedTime, factory, currentTime, spriteIndex, spriteCount, random);
        this.factory = factory;
        this.type = Particle.ParticleType.Star;
        // The cast holds because ParticleRectangleFactory.getConfig returns its
        // ParticleRectangleAttributes object.
        ParticleRectangleFactory.ParticleRectangleAttributes config = (ParticleRectangleFactory.ParticleRectangleAttributes) this.factory.getConfig();
        this.initialPosition = this.factory.getFactoryAt(spawnedTime);
        this.position = new Point3(this.initialPosition);
        float tempX = config.rectangleWidth;
        float tempY = config.rectangleHeight;
        // Without an explicit size, derive it from the quad corners
        if (0.0f == tempX || 0.0f == tempY) {
            float tempX2 = config.quadX;
            float tempY2 = config.quadY;
            float tempX3 = config.quadX2;
            float tempY3 = config.quadY2;
            // The swap runs before the inversions, so XInverse and YInverse act on the axes as
            // they stand after switching.
            if (config.xySwitch) {
                float tempX4 = tempX2;
                tempX2 = tempY2;
                tempY2 = tempX4;
                float tempX5 = tempX3;
                tempX3 = tempY3;
                tempY3 = tempX5;
            }
            if (config.xInverse) {
                tempX2 = 1.0f - tempX2;
                tempX3 = 1.0f - tempX3;
            }
            if (config.yInverse) {
                tempY2 = 1.0f - tempY2;
                tempY3 = 1.0f - tempY3;
            }
            // The width and height are the absolute distances between the corners. For example,
            // quadX 0.8 and quadX2 0.2 give a width of 0.6.
            tempX = tempX3 > tempX2 ? tempX3 - tempX2 : tempX2 - tempX3;
            tempY = tempY3 > tempY2 ? tempY3 - tempY2 : tempY2 - tempY3;
        }
        // Width goes into size and height into rotation, each multiplied by 100. The attribute
        // defaults of 1.0 give 100 by 100, and a corner width of 0.6 gives 60.
        this.size = 100.0f * tempX;
        this.rotation = 100.0f * tempY;
        // The unscaled values are kept apart so that advance can rescale from them rather than
        // from an already scaled size.
        this.baseWidth = this.size;
        this.baseHeight = this.rotation;
        this.angle = config.angle;
        this.baseColor = this.color;
        updateMotion(0.0f);
        logDebug("ParticleRectangle, life %d, start time %d, color 0x%08x", Long.valueOf(this.life), Long.valueOf(this.startTime), Integer.valueOf(this.color));
        logDebug("                   source index %d, animation count %d, animation update duration %d", Integer.valueOf(this.animationIndex), Integer.valueOf(this.animationCount), Long.valueOf(this.animationDuration));
        logDebug("                   size %fx%f, position (%f, %f, %f), angle %f", Float.valueOf(this.size), Float.valueOf(this.rotation), Float.valueOf(this.position.x), Float.valueOf(this.position.y), Float.valueOf(this.position.z), Float.valueOf(this.angle));
    }

    @Override
    public void updateMotion(float deltaTime) {
        if (this.baseLife > 0) {
            this.factory.isReady();
        }
    }

    @Override
    public void advance(long timeMs) {
        // The size is rebuilt from the base values each time, so repeated scale changes never
        // compound. With baseWidth 60 and scale 0.5, size becomes 30 however many times this runs.
        this.size = this.baseWidth * this.scale;
        this.rotation = this.baseHeight * this.scale;
        this.lastUpdateTime = timeMs;
    }

    @Override
    public void log(String format, Object... args) {
    }

    public void logDebug(String format, Object... args) {
    }
}
