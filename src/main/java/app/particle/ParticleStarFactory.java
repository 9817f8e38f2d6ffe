/*
 * Builds and drives an emitter of star particles from an XML description. createFactory allocates
 * the ten keyframe curves and fills the attributes from the ParticleAttrib element, the
 * ParticleAttribExt element and the keyframe elements. It then registers the factory with an
 * Emitter. At run time, setNormalizedTime rescales size variation, emit interval, maximum count
 * and life from the curves, and spawnParticle creates each ParticleStar. The stars read the
 * per-particle curves back through the getters. detachManager empties every curve.
 */
package app.particle;

import android.text.TextUtils;

import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParticleStarFactory extends ParticleEmitter {
        /**
         * Size variation percentage from the config; it stays unchanged as the base that
         * setNormalizedTime scales.
         */
        public float baseSize;
        /**
         * Size variation, in percent, that new stars read through getCurrentSize; it starts equal
         * to baseSize.
         */
        public float currentSize;
        /**
         * The same object that was passed to the constructor and that getConfig returns, so a
         * change to its curves is seen by every star created afterwards.
         */
        public ParticleStarAttributes attributes;

        public ParticleStarFactory(
                ParticleStarAttributes config,
                String id,
                Random random) {
            super(id, config, Particle.ParticleType.Star, random);
            attributes = config;
            baseSize = config.sizeVariation;
            currentSize = baseSize;

            // The factory counts as ready when any of the five curves that stars read in
            // updateMotion has keyframes. These independent checks can only set ready; they never
            // clear it.
            if (config.colorCurve.size() > 0) {
                ready = true;
            }

            if (config.angleCurve.size() > 0) {
                ready = true;
            }

            if (config.sizeCurve.size() > 0) {
                ready = true;
            }

            if (config.brightTimeCurve.size() > 0) {
                ready = true;
            }

            if (config.radianSpeedCurve.size() > 0) {
                ready = true;
            }

            logInfo("ParticleStarFactory, emit Interval %d, particle per frame %d", emitIntervalMs, burstCount);
            logInfo("    Using animation %b, source image count %d", animated, attributes.imageNames.size());
        }

        public static void logStatic(String fmt, Object... args) {
        }

        /**
         * Every log method in this class has an empty body, so the logging calls here do nothing
         * beyond evaluating their arguments.
         */
        @Override
        public void logInfo(String fmt, Object... args) {
        }

        @Override
        public void logDebug(String fmt, Object... args) {
        }

        public final void logVerbose(String fmt, Object... args) {
        }

        @Override
        public EmitterConfig getConfig() {
            return attributes;
        }

        @Override
        public void detachManager() {
            // The base class detaches first. Then all ten curves are emptied in place, so any
            // object still holding these attributes sees empty tracks.
            super.detachManager();

            attributes.colorCurve.clear();
            attributes.angleCurve.clear();
            attributes.sizeCurve.clear();
            attributes.brightTimeCurve.clear();
            attributes.radianSpeedCurve.clear();
            attributes.sizeVariationCurve.clear();
            attributes.emitIntervalCurve.clear();
            attributes.maxCountCurve.clear();
            attributes.lifeCurve.clear();
            attributes.lifeVariationCurve.clear();
        }

        public float getCurrentSize() {
            return currentSize;
        }

        /**
         * This getter and the nine below each read one curve at the given normalized position and
         * pass defaultValue to the track's getValue. setNormalizedTime uses the first five, and
         * ParticleStar.updateMotion uses the last five.
         */
        public final float getLifeScale(float percentage, float defaultValue) {
            float value = attributes.lifeCurve.getValue(percentage, defaultValue);
            logVerbose("getLifeScale(%f), return %f", percentage, value);
            return value;
        }

        public final float getSizeVariationScale(float percentage, float defaultValue) {
            float value = attributes.sizeVariationCurve.getValue(percentage, defaultValue);
            logVerbose("getSizeVariationScale(%f), return %f", percentage, value);
            return value;
        }

        public final long getEmitInterval(float percentage, long defaultValue) {
            long value = attributes.emitIntervalCurve.getValue(percentage, defaultValue);
            logVerbose("getEmitInterval(%f), return %d", percentage, value);
            return value;
        }

        public final float getLifeVariationScale(float percentage, float defaultValue) {
            float value = attributes.lifeVariationCurve.getValue(percentage, defaultValue);
            logVerbose("getLifeVariationScale(%f), return %f", percentage, value);
            return value;
        }

        public final float getMaxCountScale(float percentage, float defaultValue) {
            float value = attributes.maxCountCurve.getValue(percentage, defaultValue);
            logVerbose("getMaxCountScale(%f), return %f", percentage, value);
            return value;
        }

        public int getColor(float percentage, int defaultValue) {
            int value = attributes.colorCurve.getValue(percentage, defaultValue);
            logVerbose("getColor(%f), return 0x%08X", percentage, value);
            return value;
        }

        public float getAngle(float percentage, float defaultValue) {
            float value = attributes.angleCurve.getValue(percentage, defaultValue);
            logVerbose("getAngle(%f), return %f", percentage, value);
            return value;
        }

        public float getSizeScale(float percentage, float defaultValue) {
            float value = attributes.sizeCurve.getValue(percentage, defaultValue);
            logVerbose("getSizeScale(%f), return %f", percentage, value);
            return value;
        }

        public long getBrightTime(float percentage, long defaultValue) {
            long value = attributes.brightTimeCurve.getValue(percentage, defaultValue);
            logVerbose("getBrightTime(%f), return 0x%08X", percentage, value);
            return value;
        }

        public float getRadianSpeedScale(float percentage, float defaultValue) {
            float value = attributes.radianSpeedCurve.getValue(percentage, defaultValue);
            logVerbose("getRadianSpeedScale(%f), return %f", percentage, value);
            return value;
        }

        @Override
        public void spawnParticle(long moment, int factoryIndex, long updateDuration) {
            Particle particle;

            // An animated star gets the whole sprite list starting at index 0; otherwise it gets
            // one still image.
            if (animated) {
                // Normally, we show all animation
                particle = new ParticleStar(this, factoryIndex, moment, 0, spriteList.size(), random);
            } else {
                int index = 0;
                // nextFloat is below 1, so the index stays in [0, size). For example, with 3
                // images and r = 0.7, 3 * 0.7 = 2.1 gives index 2. A single image skips the draw
                // and leaves the shared Random's sequence untouched, and an empty list also yields
                // 0.
                if (1 != imageNames.size()) {
                    index = (int) (imageNames.size() * random.nextFloat());
                }

                particle = new ParticleStar(this, factoryIndex, moment, index, 1, random);
            }

            // Run first frame
            particle.update(updateDuration);

            // The star joins the list only after its first update(updateDuration) call.
            particleList.add(particle);
        }

        @Override
        public void setNormalizedTime(float percentage) {
            // parameterChanged records whether max count, life or life variation moved. Changes to
            // emit interval and size take effect without it.
            boolean parameterChanged = false;

            // Compute new size variation scale from new percentage
            float sizeVariationScale = getSizeVariationScale(percentage, 1.0f);
            // With baseSize 200 and a curve value of 0.5 at this position, stars spawned from now
            // on vary by up to 100 percent.
            currentSize = baseSize * sizeVariationScale;

            // Compute emit interval and max particle count from new percentage
            emitIntervalMs = getEmitInterval(percentage, emitIntervalMs);
            // The emit interval above defaults to its current value, so without keyframes it keeps
            // the last one. The count scale defaults to 1, and the product is truncated:
            // maxParticleCount 50 at scale 0.45 gives 22.
            float maxCountScale = getMaxCountScale(percentage, 1.0f);
            int newMaxCount = (int)(maxParticleCount * maxCountScale);

            if (newMaxCount != currentMaxCount) {
                currentMaxCount = newMaxCount;
                parameterChanged = true;
            }

            // Compute life time scale
            float lifeScale = getLifeScale(percentage, 1.0f);
            // Life is scaled from the configured life each time, not from currentLife, so values
            // do not compound across calls. For example, 1000 at scale 1.5 gives 1500.
            long newLife = (long)(life * lifeScale);

            if (newLife != currentLife) {
                currentLife = newLife;
                parameterChanged = true;
            }

            // Compute life time variation scale
            float lifeVarScale = getLifeVariationScale(percentage, 1.0f);
            float newLifeVariation = lifeVariation * lifeVarScale;

            // An exact float comparison, so any difference at all counts as a change.
            if (newLifeVariation != currentLifeVariation) {
                currentLifeVariation = newLifeVariation;
                parameterChanged = true;
            }

            if (parameterChanged) {
                // computeMaxParticleCount runs at most once per call, after all three values are
                // updated, so it sees them together.
                computeMaxParticleCount();
            }
        }

        /**
         * Reads the star settings from the first ParticleAttribExt element under root, found at
         * any depth, and then fills every keyframe curve. An absent or empty attribute leaves its
         * default, because getAttribute returns an empty string for a missing attribute. The flag
         * attributes are integers where any non-zero value means true, and malformed numbers throw
         * NumberFormatException.
         */
        public static void parseAnimationImage(
                Element root,
                ParticleStarAttributes particle) {
            logStatic("parseParticleStarAttributes");

            NodeList nodes = root.getElementsByTagName("ParticleAttribExt");
            Element starRoot = (Element)nodes.item(0);

            // Without a ParticleAttribExt element, the scalar settings and the images keep their
            // defaults, but the curves below are still parsed.
            if (starRoot != null) {
                String text = starRoot.getAttribute("Size");
                if (!TextUtils.isEmpty(text)) {
                    particle.size = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("SizeVariation");
                if (!TextUtils.isEmpty(text)) {
                    particle.sizeVariation = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("AlignedCenter");
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    particle.alignedCenter = value != 0;
                }

                text = starRoot.getAttribute("RadianSpeed");
                if (!TextUtils.isEmpty(text)) {
                    particle.radianSpeed = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("RadianSpeedVar");
                if (!TextUtils.isEmpty(text)) {
                    particle.radianSpeedVariation = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("FullFrame");
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    particle.fullFrame = value != 0;
                }

                text = starRoot.getAttribute("FullFrameStrechMode");
                if (!TextUtils.isEmpty(text)) {
                    particle.fullFrameStretchMode = Integer.parseInt(text);
                }

                text = starRoot.getAttribute("RandomImage");
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    particle.randomImage = value != 0;
                }

                text = starRoot.getAttribute("AttachedEmitter");
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    particle.attachedEmitter = value != 0;
                }

                text = starRoot.getAttribute("BrightTime");
                if (!TextUtils.isEmpty(text)) {
                    particle.brightTime = Long.parseLong(text);
                }

                text = starRoot.getAttribute("BrightTimeVariation");
                if (!TextUtils.isEmpty(text)) {
                    particle.brightTimeVariation = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("FadeTime");
                if (!TextUtils.isEmpty(text)) {
                    particle.fadeTime = Long.parseLong(text);
                }

                text = starRoot.getAttribute("FadeTimeVariation");
                if (!TextUtils.isEmpty(text)) {
                    particle.fadeTimeVariation = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("Angle");
                if (!TextUtils.isEmpty(text)) {
                    particle.angle = Float.parseFloat(text);
                }

                text = starRoot.getAttribute("AngleVariation");
                if (!TextUtils.isEmpty(text)) {
                    particle.angleVariation = Float.parseFloat(text);
                }

                parseImages(root, particle);
            }

            parseColor(root, particle.colorCurve);
            parseAngle(root, particle.angleCurve);
            parseSizeScale(root, particle.sizeCurve);
            parseBrightTimeScales(root, particle.brightTimeCurve);
            parseRadianScale(root, particle.radianSpeedCurve);
            parseSizeVariationScale(root, particle.sizeVariationCurve);
            parseEmitInterval(root, particle.emitIntervalCurve);
            parseMaxCountScale(root, particle.maxCountCurve);
            parseLifeScale(root, particle.lifeCurve);
            parseLifeVariationScale(root, particle.lifeVariationCurve);
        }

        /**
         * Each LK-BrightTimeScale element becomes one keyframe, with C1 giving the time value and
         * Pos the normalized position; each is 0 when absent. Sorting happens once, after every
         * keyframe has been added.
         */
        public static void parseBrightTimeScales(Element root, KeyframeTrack<Long> track) {
            NodeList nodes = root.getElementsByTagName("LK-BrightTimeScale");

            for (int i = 0; i < nodes.getLength(); ++i) {
                Element one = (Element)nodes.item(i);
                long time = 0;

                String value = one.getAttribute("C1");
                if (!TextUtils.isEmpty(value)) {
                    time = Long.parseLong(value);
                }

                float percentage = 0.0f;

                value = one.getAttribute("Pos");
                if (!TextUtils.isEmpty(value)) {
                    percentage = Float.parseFloat(value);
                }

                track.addKeyframe(percentage, time);
            }

            track.sortKeyframes();
        }

        /**
         * The ten curves must exist before parsing, because the parse helpers add keyframes to
         * them and the constructor checks the size of five of them. The first ParticleAttrib
         * element, found at any depth, supplies the shared emitter settings. The star settings are
         * parsed next, and then the factory is built with the emitter's Random and registered
         * through addParticle.
         */
        public static void createFactory(
                Element root,
                String id,
                Emitter emitter) {
            logStatic("createParticleStarFactory, id %s", id);
            ParticleStarAttributes attributes = new ParticleStarAttributes();

            attributes.colorCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Color);
            attributes.angleCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
            attributes.sizeCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
            attributes.brightTimeCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Long);
            attributes.radianSpeedCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
            attributes.sizeVariationCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
            attributes.emitIntervalCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Long);
            attributes.maxCountCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
            attributes.lifeCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);
            attributes.lifeVariationCurve = KeyframeTrack.forType(KeyframeTrack.ValueType.Float);

            NodeList nodes = root.getElementsByTagName("ParticleAttrib");
            Element element = (Element)nodes.item(0);
            parseEmitterConfig(element, attributes);
            parseAnimationImage(root, attributes);

            ParticleStarFactory factory = new ParticleStarFactory(attributes, id, emitter.getRandom());
            emitter.addParticle(factory);
        }

        /**
         * Star settings on top of the common emitter config. Variations are percentages added to
         * the base, so the default sizeVariation of 200 lets a star grow to just under three times
         * its size. The curves start null and are assigned in createFactory. The factory
         * constructor reads the size of five of them and detachManager clears all ten, so each
         * must be set before those run.
         */
        protected static class ParticleStarAttributes extends EmitterConfig {
            public float radianSpeed = 0;
            public float radianSpeedVariation = 0;
            public boolean alignedCenter = true;
            public float size = 3;
            public float sizeVariation = 200;
            public boolean fullFrame = false;
            public int fullFrameStretchMode = 0;
            public boolean randomImage = false;
            public boolean attachedEmitter = false;
            public float brightTimeVariation = 0;
            public long brightTime = 0;
            public float fadeTimeVariation = 0;
            public long fadeTime = 0;
            public float angleVariation = 0;
            public float angle = 0;

            public KeyframeTrack<Integer> colorCurve = null;
            public KeyframeTrack<Float> angleCurve = null;
            public KeyframeTrack<Float> sizeCurve = null;
            public KeyframeTrack<Long> brightTimeCurve = null;
            public KeyframeTrack<Float> radianSpeedCurve = null;
            public KeyframeTrack<Float> sizeVariationCurve = null;
            public KeyframeTrack<Long> emitIntervalCurve = null;
            public KeyframeTrack<Float> maxCountCurve = null;
            public KeyframeTrack<Float> lifeCurve = null;
            public KeyframeTrack<Float> lifeVariationCurve = null;

            public ParticleStarAttributes() {
            }
        }
    }
