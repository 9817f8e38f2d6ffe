/*
 * Reads a rectangle particle definition from XML and emits particles from it. createFactory fills
 * one attributes object in two steps: the shared emitter settings come from the first
 * ParticleAttrib element, and the rectangle settings come from the first ParticleAttribExt
 * element. It then registers a new factory with the given emitter. Each ParticleRectangle built by
 * spawnParticle reads that same object back through getConfig, so the parsed values shape every
 * particle this factory creates.
 */
package app.particle;

import android.text.TextUtils;

import java.util.Random;

import org.w3c.dom.Element;

public class ParticleRectangleFactory extends ParticleEmitter {
    public ParticleRectangleAttributes attributes;

    /**
     * Each field keeps its default unless the matching XML attribute is present and non-empty.
     * Setting rectangleWidth or rectangleHeight to 0 makes the particle take its size from the
     * quad corners instead.
     */
    protected static class ParticleRectangleAttributes extends ParticleEmitter.EmitterConfig {
        public boolean alignedCenter = true;
        public boolean additiveAlpha = false;
        public float rectangleWidth = 1.0f;
        public float rectangleHeight = 1.0f;
        public float angle = 0.0f;
        public float quadX = 0.0f;
        public float quadY = 0.0f;
        public float quadX2 = 1.0f;
        public float quadY2 = 1.0f;
        public boolean xInverse = false;
        public boolean yInverse = false;
        public boolean xySwitch = false;
        /**
         * Cleared once a ColorImage file is named.
         */
        public boolean defaultColor = true;

        public ParticleRectangleAttributes() {
        }
    }

    public ParticleRectangleFactory(ParticleRectangleAttributes config, String id, Random random) {
        super(id, config, Particle.ParticleType.Star, random);
        this.attributes = config;
        // Copies the parsed flag into the inherited field that the base emitter holds.
        this.additiveAlpha = this.attributes.additiveAlpha;
        logInfo("ParticleRectangleFactory, emit Interval %d, particle per frame %d", Long.valueOf(this.emitIntervalMs), Integer.valueOf(this.burstCount));
    }

    @Override
    public void setNormalizedTime(float normalizedTime) {
    }

    @Override
    public void spawnParticle(long currentTime, int emitAt, long updateTime) {
        Particle particle;
        // An animated factory starts each particle at sprite 0 and gives it the whole sprite list
        // as its frame count. Otherwise the particle gets one image chosen from imageNames and a
        // frame count of 1.
        if (this.animated) {
            particle = new ParticleRectangle(this, emitAt, currentTime, 0, this.spriteList.size(), this.random);
        } else {
            // A single image always gives index 0 and uses no random number. With four images and
            // nextFloat 0.7, the index is (int) 2.8 = 2, and because nextFloat stays below 1 the
            // index stays below the list size.
            int animationIndex = 1 == this.imageNames.size() ? 0 : (int) (this.random.nextFloat() * this.imageNames.size());
            particle = new ParticleRectangle(this, emitAt, currentTime, animationIndex, 1, this.random);
        }
        // The new particle is brought up to updateTime before it joins the list that the factory
        // updates and draws.
        particle.update(updateTime);
        this.particleList.add(particle);
    }

    @Override
    public ParticleEmitter.EmitterConfig getConfig() {
        return this.attributes;
    }

    public static void createFactory(Element root, String id, Emitter emitter) {
        logInfo2("createParticleRectangleFactory, id %s", id);
        ParticleRectangleAttributes config = new ParticleRectangleAttributes();
        // If no ParticleAttrib element exists, item(0) returns null, and that null is passed
        // straight to parseEmitterConfig.
        Element baseAttribute = (Element) root.getElementsByTagName("ParticleAttrib").item(0);
        parseEmitterConfig(baseAttribute, config);
        parseAnimationImage(root, config);
        // The factory takes its random source from the emitter, so all particles of one emitter
        // draw from one generator.
        emitter.addParticle(new ParticleRectangleFactory(config, id, emitter.getRandom()));
    }

    /**
     * Without a ParticleAttribExt element every default stays in place. Flag attributes are
     * integers where any nonzero value means true, and sizes, angle and corners are floats. A
     * non-numeric value makes parseInt or parseFloat throw NumberFormatException, and this method
     * does not catch it.
     */
    public static void parseAnimationImage(Element root, ParticleRectangleAttributes config) {
        logInfo2("parseParticleRectangleAttributes", new Object[0]);
        Element partExtAttrib = (Element) root.getElementsByTagName("ParticleAttribExt").item(0);
        if (partExtAttrib != null) {
            String alignedCenter = partExtAttrib.getAttribute("AlignedCenter");
            if (!TextUtils.isEmpty(alignedCenter)) {
                config.alignedCenter = Integer.parseInt(alignedCenter) != 0;
            }
            String t = partExtAttrib.getAttribute("AdditiveAlpha");
            if (!TextUtils.isEmpty(t)) {
                config.additiveAlpha = Integer.parseInt(t) != 0;
            }
            String t2 = partExtAttrib.getAttribute("RectangleWidth");
            if (!TextUtils.isEmpty(t2)) {
                config.rectangleWidth = Float.parseFloat(t2);
            }
            String t3 = partExtAttrib.getAttribute("RectangleHeight");
            if (!TextUtils.isEmpty(t3)) {
                config.rectangleHeight = Float.parseFloat(t3);
            }
            String t4 = partExtAttrib.getAttribute("Angle");
            if (!TextUtils.isEmpty(t4)) {
                config.angle = Float.parseFloat(t4);
            }
            String t5 = partExtAttrib.getAttribute("QuadX");
            if (!TextUtils.isEmpty(t5)) {
                config.quadX = Float.parseFloat(t5);
            }
            String t6 = partExtAttrib.getAttribute("QuadY");
            if (!TextUtils.isEmpty(t6)) {
                config.quadY = Float.parseFloat(t6);
            }
            String t7 = partExtAttrib.getAttribute("QuadX2");
            if (!TextUtils.isEmpty(t7)) {
                config.quadX2 = Float.parseFloat(t7);
            }
            String t8 = partExtAttrib.getAttribute("QuadY2");
            if (!TextUtils.isEmpty(t8)) {
                config.quadY2 = Float.parseFloat(t8);
            }
            String t9 = partExtAttrib.getAttribute("XInverse");
            if (!TextUtils.isEmpty(t9)) {
                config.xInverse = Integer.parseInt(t9) != 0;
            }
            String t10 = partExtAttrib.getAttribute("YInverse");
            if (!TextUtils.isEmpty(t10)) {
                config.yInverse = Integer.parseInt(t10) != 0;
            }
            String t11 = partExtAttrib.getAttribute("XYSwitch");
            if (!TextUtils.isEmpty(t11)) {
                config.xySwitch = Integer.parseInt(t11) != 0;
            }
            String t12 = partExtAttrib.getAttribute("ColorImage");
            // The value "(None)" is matched in any letter case and counts as no image. Any other
            // name is added to the image list and turns off the default colour.
            if (!TextUtils.isEmpty(t12) && !t12.equalsIgnoreCase("(None)")) {
                config.imageNames.add(t12);
                config.defaultColor = false;
            }
        }
    }

    @Override
    public void logDebug(String format, Object... args) {
    }

    @Override
    public void logInfo(String format, Object... args) {
    }

    public static void logInfo2(String format, Object... args) {
    }
}
