/*
 * Builds a bubble-style particle emitter from an XML description and drives it over time. create
 * gives a BubbleAttributes object empty keyframe tracks, parses the shared ParticleAttrib config
 * and the ParticleAttribExt bubble settings and curves into it, then hands a new ParticleBubble to
 * the given emitter. At run time setNormalizedTime turns the curves into the current size, wave
 * period, speed, emit interval and particle limits. spawnParticle creates BubbleParticle instances
 * and adds them to particleList. The emitter and its curve getters read the same attributes
 * object, and detachManager clears its tracks.
 */
package app.particle;

import android.text.TextUtils;

import java.util.Random;

import org.w3c.dom.Element;

/**
 * Emitter for bubble particles whose per-frame values are scaled by keyframe tracks held in a
 * BubbleAttributes object.
 */
public class ParticleBubble extends ParticleEmitter {
    /**
     * The parsed configuration this emitter was built from; getConfig returns this same object,
     * and detachManager clears its tracks in place.
     */
    public BubbleAttributes attributes;
    /**
     * The base values are fixed in the constructor and never rewritten; the matching size, speed
     * and wavePeriod fields hold those bases times the curve scale for the latest normalized time.
     */
    public float baseSize;
    public float baseSpeed;
    public float baseWavePeriod;
    public float size;
    public float speed;
    public float wavePeriod;

    /**
     * Seeds each base and current value from the attribute's variation field, not from size, speed
     * or wavePeriod. With the default attributes baseSize is 200, baseWavePeriod 100 and baseSpeed
     * 100. Only seven of the fourteen tracks are checked here. Any one of them with a keyframe
     * sets ready to true. If all seven are empty, ready keeps whatever the superclass constructor
     * left.
     */
    public ParticleBubble(BubbleAttributes bubbleAttributes, String name, Random random) {
        super(name, bubbleAttributes, Particle.ParticleType.Bubble, random);
        this.attributes = bubbleAttributes;
        // Copies the flag into the field the superclass reads, so the AdditiveAlpha attribute
        // reaches this emitter.
        this.additiveAlpha = bubbleAttributes.additiveAlpha;
        this.baseSize = bubbleAttributes.sizeVariation;
        this.size = this.baseSize;
        this.baseWavePeriod = bubbleAttributes.wavePeriodVariation;
        this.wavePeriod = this.baseWavePeriod;
        this.baseSpeed = bubbleAttributes.speedVariation;
        this.speed = this.baseSpeed;
        if (bubbleAttributes.colorCurve.size() > 0) {
            this.ready = true;
        }
        if (bubbleAttributes.angleCurve.size() > 0) {
            this.ready = true;
        }
        if (bubbleAttributes.sizeScaleCurve.size() > 0) {
            this.ready = true;
        }
        if (bubbleAttributes.waveScaleCurve.size() > 0) {
            this.ready = true;
        }
        if (bubbleAttributes.speedScaleCurve.size() > 0) {
            this.ready = true;
        }
        if (bubbleAttributes.gravityScaleCurve.size() > 0) {
            this.ready = true;
        }
        if (bubbleAttributes.radianSpeedScaleCurve.size() > 0) {
            this.ready = true;
        }
        // As overridden in this class, logInfo discards its arguments, so these two calls only box
        // their values.
        logInfo("ParticleBubbleFactory, emit Interval %d, particle per frame %d", new Object[]{Long.valueOf(this.emitIntervalMs), Integer.valueOf(this.burstCount)});
        logInfo("    Using animation %b, source image count %d", new Object[]{Boolean.valueOf(this.animated), Integer.valueOf(bubbleAttributes.imageNames.size())});
    }

    @Override
    public void spawnParticle(long emitTime, int emitId, long currentTime) {
        Particle bubbleParticle;
        if (this.animated) {
            bubbleParticle = new BubbleParticle(this, emitId, emitTime, 0, this.spriteList.size(), this.random);
        } else if (1 == this.imageNames.size()) {
            bubbleParticle = new BubbleParticle(this, emitId, emitTime, 0, 1, this.random);
        } else {
            // nextFloat is in [0, 1), so the truncated product falls in 0 to size minus 1; with 3
            // names and a draw of 0.7 the value is (int) 2.1 = 2. If imageNames is empty and the
            // emitter is not animated, the product is 0.
            bubbleParticle = new BubbleParticle(this, emitId, emitTime, (int) (this.random.nextFloat() * this.imageNames.size()), 1, this.random);
        }
        // The particle is advanced by currentTime before it joins the list.
        bubbleParticle.update(currentTime);
        this.particleList.add(bubbleParticle);
    }

    /**
     * Returns the size last scaled by setNormalizedTime, or baseSize before the first call;
     * getSpeed and getWavePeriod below behave the same way.
     */
    public float getSize() {
        return this.size;
    }

    public float getSpeed() {
        return this.speed;
    }

    public float getWavePeriod() {
        return this.wavePeriod;
    }

    @Override
    public EmitterConfig getConfig() {
        return this.attributes;
    }

    @Override
    public void setNormalizedTime(float normalizedTime) {
        float sizeVariationScale = getSizeVariationScale(normalizedTime, 1.0f);
        this.size = this.baseSize * sizeVariationScale;
        this.wavePeriod = this.baseWavePeriod * getWaveVariationScale(normalizedTime, 1.0f);
        this.speed = this.baseSpeed * getSpeedVariationScale(normalizedTime, 1.0f);
        // The current interval is passed as the fallback, so a fallback keeps the interval
        // unchanged instead of resetting it. A value read from the curve replaces it outright and
        // becomes the fallback for the next call.
        this.emitIntervalMs = getEmitInterval(normalizedTime, this.emitIntervalMs);
        float maxCountScale = getMaxCountScale(normalizedTime, 1.0f);
        // The scaled limit is truncated toward zero: 50 particles at scale 0.5 give 25, and 7 at
        // scale 0.5 give 3.5, which becomes 3.
        int maxCount = (int) (this.maxParticleCount * maxCountScale);
        // Tracks whether any of the three limits moved. computeMaxParticleCount is then called
        // once, only when something actually changed, rather than on every frame.
        boolean limitChanged = false;
        if (maxCount != this.currentMaxCount) {
            this.currentMaxCount = maxCount;
            limitChanged = true;
        }
        float lifeScale = getLifeScale(normalizedTime, 1.0f);
        // The life is scaled and truncated to whole units, for example 2000 at scale 0.75 gives
        // 1500.
        long newLife = (long) (this.life * lifeScale);
        if (newLife != this.currentLife) {
            this.currentLife = newLife;
            limitChanged = true;
        }
        float lifeVariationScale = getLifeVariationScale(normalizedTime, 1.0f);
        float newLifeVariation = this.lifeVariation * lifeVariationScale;
        // Exact float comparison, so any change in the scaled variation, however small, counts as
        // a change.
        if (newLifeVariation != this.currentLifeVariation) {
            this.currentLifeVariation = newLifeVariation;
            limitChanged = true;
        }
        if (limitChanged) {
            computeMaxParticleCount();
        }
    }

    /**
     * Each curve getter returns the track value at time. The second argument is the fallback passed
     * to the track.
     */
    public final float getSizeVariationScale(float time, float fallback) {
        // With logError empty in this class, each getter reduces to reading its track at the given
        // time and unboxing the result.
        float floatValue = this.attributes.sizeVariationScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getSizeVariationScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public final float getWaveVariationScale(float time, float fallback) {
        float floatValue = this.attributes.waveVariationScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getWaveVariationScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public final float getSpeedVariationScale(float time, float fallback) {
        float floatValue = this.attributes.speedVariationScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getSpeedVariationScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    /**
     * Reads a Long track, unlike the float scale getters, because its value replaces
     * emitIntervalMs directly rather than multiplying a base.
     */
    public final long getEmitInterval(float time, long fallback) {
        long longValue = this.attributes.emitIntervalCurve.getValue(time, Long.valueOf(fallback)).longValue();
        logError("getEmitInterval(%f), return %d", Float.valueOf(time), Long.valueOf(longValue));
        return longValue;
    }

    public final float getMaxCountScale(float time, float fallback) {
        float floatValue = this.attributes.maxCountScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getMaxCountScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public final float getLifeScale(float time, float fallback) {
        float floatValue = this.attributes.lifeScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getLifeScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public final float getLifeVariationScale(float time, float fallback) {
        float floatValue = this.attributes.lifeVariationScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getLifeVariationScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public float getGravityScale(float time, float fallback) {
        float floatValue = this.attributes.gravityScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getGravityScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public float getSpeedScale(float time, float fallback) {
        float floatValue = this.attributes.speedScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getSpeedScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public float getWaveScale(float time, float fallback) {
        float floatValue = this.attributes.waveScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getWaveScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public int getColor(float time, int fallback) {
        int intValue = this.attributes.colorCurve.getValue(time, Integer.valueOf(fallback)).intValue();
        // Formats the color as eight hex digits, which shows the value as a packed 32-bit int; the
        // call is discarded like the other logError calls.
        logError("getColor(%f), return 0x%08X", Float.valueOf(time), Integer.valueOf(intValue));
        return intValue;
    }

    public float getAngle(float time, float fallback) {
        float floatValue = this.attributes.angleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getAngle(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public float getRadianSpeedScale(float time, float fallback) {
        float floatValue = this.attributes.radianSpeedScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getRadianSpeedScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    public float getSizeScale(float time, float fallback) {
        float floatValue = this.attributes.sizeScaleCurve.getValue(time, Float.valueOf(fallback)).floatValue();
        logError("getSizeScale(%f), return %f", Float.valueOf(time), Float.valueOf(floatValue));
        return floatValue;
    }

    /**
     * Every one of the fourteen tracks is created before parsing, because the parse methods add
     * keyframes into these instances. The constructor and detachManager also call methods on them,
     * which would fail on a null track. The color track is built as a Color type and the emit
     * interval as Long; the other twelve are Float.
     */
    public static void create(Element element, String id, Emitter emitter) {
        logDebug2("createParticleBubbleFactory, id %s", id);
        BubbleAttributes bubbleAttributes = new BubbleAttributes();
        bubbleAttributes.colorCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Color);
        bubbleAttributes.angleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.sizeScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.waveScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.speedScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.gravityScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.radianSpeedScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.sizeVariationScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.speedVariationScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.waveVariationScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.emitIntervalCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Long);
        bubbleAttributes.maxCountScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.lifeScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        bubbleAttributes.lifeVariationScaleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
        // Only the first ParticleAttrib child is used. NodeList.item returns null when there is
        // none, and the cast passes that null on to parseEmitterConfig. The base config is parsed
        // before the bubble attributes.
        parseEmitterConfig((Element) element.getElementsByTagName("ParticleAttrib").item(0), bubbleAttributes);
        parseBubbleAttributes(element, bubbleAttributes);
        // The new emitter shares the parent emitter's Random rather than creating its own.
        emitter.addParticle(new ParticleBubble(bubbleAttributes, id, emitter.getRandom()));
    }

    /**
     * Reads bubble settings from the first ParticleAttribExt child. An attribute missing from the
     * element reads as an empty string through the DOM, so its default in BubbleAttributes is
     * kept. A malformed number throws NumberFormatException to the caller.
     */
    public static void parseBubbleAttributes(Element element, BubbleAttributes bubbleAttributes) {
        logDebug2("parseParticleBubbleAttributes");
        Element element2 = (Element) element.getElementsByTagName("ParticleAttribExt").item(0);
        // Without the extension element nothing below runs. All settings keep their defaults, no
        // images are read here and every track stays empty.
        if (element2 == null) {
            return;
        }
        String attribute = element2.getAttribute("AnimationDuration");
        if (!TextUtils.isEmpty(attribute)) {
            bubbleAttributes.animationDuration = Long.parseLong(attribute);
        }
        String attribute2 = element2.getAttribute("Asymmetric");
        if (!TextUtils.isEmpty(attribute2)) {
            bubbleAttributes.asymmetric = Float.parseFloat(attribute2);
        }
        String attribute3 = element2.getAttribute("Size");
        if (!TextUtils.isEmpty(attribute3)) {
            bubbleAttributes.size = Float.parseFloat(attribute3);
        }
        String attribute4 = element2.getAttribute("SizeVariation");
        if (!TextUtils.isEmpty(attribute4)) {
            bubbleAttributes.sizeVariation = Float.parseFloat(attribute4);
        }
        String attribute5 = element2.getAttribute("WavePeriod");
        if (!TextUtils.isEmpty(attribute5)) {
            bubbleAttributes.wavePeriod = Long.parseLong(attribute5);
        }
        String attribute6 = element2.getAttribute("WavePeriodVariation");
        if (!TextUtils.isEmpty(attribute6)) {
            bubbleAttributes.wavePeriodVariation = Float.parseFloat(attribute6);
        }
        String attribute7 = element2.getAttribute("Speed");
        if (!TextUtils.isEmpty(attribute7)) {
            bubbleAttributes.speed = Float.parseFloat(attribute7);
        }
        String attribute8 = element2.getAttribute("SpeedVariation");
        if (!TextUtils.isEmpty(attribute8)) {
            bubbleAttributes.speedVariation = Float.parseFloat(attribute8);
        }
        String attribute9 = element2.getAttribute("Acceleration");
        if (!TextUtils.isEmpty(attribute9)) {
            bubbleAttributes.acceleration = Float.parseFloat(attribute9);
        }
        String attribute10 = element2.getAttribute("AccelerationVariation");
        if (!TextUtils.isEmpty(attribute10)) {
            bubbleAttributes.accelerationVariation = Float.parseFloat(attribute10);
        }
        String attribute11 = element2.getAttribute("Gravity");
        if (!TextUtils.isEmpty(attribute11)) {
            bubbleAttributes.gravity = Float.parseFloat(attribute11);
        }
        String attribute12 = element2.getAttribute("AdditiveAlpha");
        if (!TextUtils.isEmpty(attribute12)) {
            // Boolean attributes are written as integers: any non-zero value such as 1 or 2 gives
            // true, 0 gives false, and text like true throws NumberFormatException.
            bubbleAttributes.additiveAlpha = Integer.parseInt(attribute12) != 0;
        }
        String attribute13 = element2.getAttribute("AlignedCenter");
        if (!TextUtils.isEmpty(attribute13)) {
            bubbleAttributes.alignedCenter = Integer.parseInt(attribute13) != 0;
        }
        String attribute14 = element2.getAttribute("Bounce");
        if (!TextUtils.isEmpty(attribute14)) {
            bubbleAttributes.bounce = Float.parseFloat(attribute14);
        }
        String attribute15 = element2.getAttribute("BounceR");
        if (!TextUtils.isEmpty(attribute15)) {
            bubbleAttributes.bounceR = Float.parseFloat(attribute15);
        }
        String attribute16 = element2.getAttribute("BounceL");
        if (!TextUtils.isEmpty(attribute16)) {
            bubbleAttributes.bounceL = Float.parseFloat(attribute16);
        }
        String attribute17 = element2.getAttribute("RadianSpeed");
        if (!TextUtils.isEmpty(attribute17)) {
            bubbleAttributes.radianSpeed = Float.parseFloat(attribute17);
        }
        // The XML name RadianSpeedVar fills the radianSpeedVariation field.
        String attribute18 = element2.getAttribute("RadianSpeedVar");
        if (!TextUtils.isEmpty(attribute18)) {
            bubbleAttributes.radianSpeedVariation = Float.parseFloat(attribute18);
        }
        String attribute19 = element2.getAttribute("RadianSpeedRandomInverse");
        if (!TextUtils.isEmpty(attribute19)) {
            bubbleAttributes.radianSpeedRandomInverse = Integer.parseInt(attribute19) != 0;
        }
        String attribute20 = element2.getAttribute("InteractiveWithBG");
        if (!TextUtils.isEmpty(attribute20)) {
            bubbleAttributes.interactiveWithBackground = Integer.parseInt(attribute20) != 0;
        }
        String attribute21 = element2.getAttribute("EdgeType");
        if (!TextUtils.isEmpty(attribute21)) {
            bubbleAttributes.edgeType = Integer.parseInt(attribute21);
        }
        String attribute22 = element2.getAttribute("AnimationLoop");
        if (!TextUtils.isEmpty(attribute22)) {
            bubbleAttributes.animationLoop = Integer.parseInt(attribute22) != 0;
        }
        String attribute23 = element2.getAttribute("FadeInEnd");
        if (!TextUtils.isEmpty(attribute23)) {
            bubbleAttributes.fadeInEnd = Float.parseFloat(attribute23);
        }
        String attribute24 = element2.getAttribute("FadeOutStart");
        if (!TextUtils.isEmpty(attribute24)) {
            bubbleAttributes.fadeOutStart = Float.parseFloat(attribute24);
        }
        String attribute25 = element2.getAttribute("GetImageFromEmitter");
        if (!TextUtils.isEmpty(attribute25)) {
            bubbleAttributes.getImageFromEmitter = Integer.parseInt(attribute25) != 0;
        }
        // Image sources are read from the extension element first. The outer element's images are
        // parsed only when parseAnimationImage returns false.
        parseImageList(element2, bubbleAttributes);
        if (!parseAnimationImage(element2, bubbleAttributes)) {
            parseImages(element, bubbleAttributes);
        }
        // The curves are read from the outer element passed in, not from the extension element,
        // but only after the extension element was found above.
        parseColor(element, bubbleAttributes.colorCurve);
        parseAngle(element, bubbleAttributes.angleCurve);
        parseSizeScale(element, bubbleAttributes.sizeScaleCurve);
        parseWaveScale(element, bubbleAttributes.waveScaleCurve);
        parseSpeedScale(element, bubbleAttributes.speedScaleCurve);
        parseGravityScale(element, bubbleAttributes.gravityScaleCurve);
        parseRadianScale(element, bubbleAttributes.radianSpeedScaleCurve);
        parseSizeVariationScale(element, bubbleAttributes.sizeVariationScaleCurve);
        parseWaveVariationScale(element, bubbleAttributes.waveVariationScaleCurve);
        parseSpeedVariationScale(element, bubbleAttributes.speedVariationScaleCurve);
        parseEmitInterval(element, bubbleAttributes.emitIntervalCurve);
        parseMaxCountScale(element, bubbleAttributes.maxCountScaleCurve);
        parseLifeScale(element, bubbleAttributes.lifeScaleCurve);
        parseLifeVariationScale(element, bubbleAttributes.lifeVariationScaleCurve);
    }

    /**
     * Holds the bubble settings with their defaults, plus fourteen keyframe tracks. The tracks
     * start as null and are filled in by create.
     */
    protected static class BubbleAttributes extends EmitterConfig {
        public long animationDuration = 1000;
        public float size = 3.0f;
        /**
         * Used as the emitter's base size rather than as a spread; the same holds for
         * wavePeriodVariation and speedVariation below.
         */
        public float sizeVariation = 200.0f;
        public long wavePeriod = 1000;
        public float wavePeriodVariation = 100.0f;
        public float speed = 5.0f;
        public float speedVariation = 100.0f;
        public float acceleration = 0.15f;
        public float accelerationVariation = 70.0f;
        public float asymmetric = 0.0f;
        public float gravity = 0.0f;
        public boolean additiveAlpha = false;
        public boolean alignedCenter = true;
        public float bounce = 0.0f;
        public float bounceR = 0.0f;
        public float bounceL = 0.0f;
        public float radianSpeed = 0.0f;
        public float radianSpeedVariation = 0.0f;
        public boolean radianSpeedRandomInverse = false;
        public boolean interactiveWithBackground = false;
        public int edgeType = 0;
        public boolean animationLoop = true;
        public float fadeInEnd = 0.2f;
        public float fadeOutStart = 0.8f;
        public boolean getImageFromEmitter = false;
        public KeyframeTrack<Integer> colorCurve = null;
        public KeyframeTrack<Float> angleCurve = null;
        public KeyframeTrack<Float> sizeScaleCurve = null;
        public KeyframeTrack<Float> waveScaleCurve = null;
        public KeyframeTrack<Float> speedScaleCurve = null;
        public KeyframeTrack<Float> gravityScaleCurve = null;
        public KeyframeTrack<Float> radianSpeedScaleCurve = null;
        public KeyframeTrack<Float> sizeVariationScaleCurve = null;
        public KeyframeTrack<Float> waveVariationScaleCurve = null;
        public KeyframeTrack<Float> speedVariationScaleCurve = null;
        /**
         * The only track with Long values, read by getEmitInterval.
         */
        public KeyframeTrack<Long> emitIntervalCurve = null;
        public KeyframeTrack<Float> maxCountScaleCurve = null;
        public KeyframeTrack<Float> lifeScaleCurve = null;
        public KeyframeTrack<Float> lifeVariationScaleCurve = null;

        public BubbleAttributes() {
        }
    }

    @Override
    public void logDebug(String info, Object... args) {
    }

    public static void logDebug2(String info, Object... args) {
    }

    public final void logError(String info, Object... args) {
    }

    @Override
    public void detachManager() {
        super.detachManager();
        this.attributes.colorCurve.clear();
        this.attributes.angleCurve.clear();
        this.attributes.sizeScaleCurve.clear();
        this.attributes.waveScaleCurve.clear();
        this.attributes.speedScaleCurve.clear();
        this.attributes.gravityScaleCurve.clear();
        this.attributes.radianSpeedScaleCurve.clear();
        this.attributes.sizeVariationScaleCurve.clear();
        this.attributes.waveVariationScaleCurve.clear();
        this.attributes.speedVariationScaleCurve.clear();
        this.attributes.emitIntervalCurve.clear();
        this.attributes.maxCountScaleCurve.clear();
        this.attributes.lifeScaleCurve.clear();
        this.attributes.lifeVariationScaleCurve.clear();
    }

    @Override
    public void logInfo(String info, Object... args) {
    }
}
