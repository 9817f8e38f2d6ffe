/*
 * Base class for a particle emitter. Static helpers copy attributes and keyframes from XML
 * elements into an EmitterConfig or a KeyframeTrack, and the constructor copies the config into
 * per-instance fields. Subclasses supply the config, particle spawning, time normalisation and
 * logging. Set up in this order: setRenderManager and setSource first, then prepareResource (picks
 * image names and the atlas grid), then initRendering (builds the renderer and sprites from those
 * names). After that, each frame calls update, which ages, removes and spawns particles, and then
 * draw, which hands the locked particle list to the renderer.
 */
package app.particle;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class ParticleEmitter {

    /**
     * Synchronized list shared by update, draw and clearParticles. update and draw also lock on
     * it, so each full pass and spawn sequence is atomic with respect to the other.
     */
    public final List<Particle> particleList;
    public final String name;

    /**
     * Supplies the config that prepareResource reads image and animation names from.
     */
    public abstract EmitterConfig getConfig();
    public void onFinish() {}
    /**
     * Called by update with the scheduled emit time, a running emit id and the current frame time.
     */
    public abstract void spawnParticle(long emitTime,int emitId,long currentTime);
    /**
     * Receives timeStamp divided by getElapsedTime() on each update, but only when that divisor is
     * positive.
     */
    public abstract void setNormalizedTime(float timeFactor);
    public abstract void logInfo(String info, Object... args);
    public abstract void logDebug(String info, Object... args);
    /**
     * Must be set before update, because update calls isActive on it unconditionally; the get*
     * accessors below also dereference it.
     */
    public Emitter particleSource;

    public ParticleEmitter(String name, EmitterConfig config, Particle.ParticleType particleType, Random rand) {
        this.name = name;
        this.particleType = particleType;
        this.random = rand;
        this.defaultEmitInterval = config.emitInterval;
        this.emitIntervalMs = this.defaultEmitInterval;
        this.burstCount = config.burstCount;
        this.maxParticleCount = config.maxParticleCount;
        // A value of -1 marks the cap as not yet computed; the first update calls
        // computeMaxParticleCount, which needs renderManager to be set.
        this.currentMaxCount = -1;
        this.zOrder = config.zOrder;
        this.life = config.life;
        this.currentLife = this.life;
        this.lifeVariation = config.lifeVariation;
        this.currentLifeVariation = this.lifeVariation;
        this.particleList = Collections.synchronizedList(new ArrayList());
        this.particleList.clear();
        this.nextEmitTime = 0L;
        this.emittedCount = 0;
        this.particleRender = null;
        this.animated = config.animated;
        this.ready = false;

    }

    /**
     * Overwrites only the fields whose attribute is present and non-empty, so absent attributes
     * keep the config's defaults. A null element or config leaves everything unchanged, and a
     * malformed number throws NumberFormatException.
     */
    public static void parseEmitterConfig(Element elm, EmitterConfig config) {
        String strName;
        if (elm != null && config != null) {
            strName = elm.getAttribute("ParticleMaxCount");
            if (!TextUtils.isEmpty(strName)) {
                config.maxParticleCount = Integer.parseInt(strName);
            }

            strName = elm.getAttribute("EmitInterval");
            if (!TextUtils.isEmpty(strName)) {
                config.emitInterval = Long.parseLong(strName);
                // An interval of 0 switches to fill mode: burstCount 0 makes update top the list
                // up to the cap on each step, and makes computeMaxParticleCount use the configured
                // maximum.
                if (0L == config.emitInterval) {
                    config.burstCount = 0;
                }
            }

            strName = elm.getAttribute("Z-Order");
            if (!TextUtils.isEmpty(strName)) {
                config.zOrder = Integer.parseInt(strName);
            }

            strName = elm.getAttribute("Life");
            if (!TextUtils.isEmpty(strName)) {
                config.life = Long.parseLong(strName);
            }

            strName = elm.getAttribute("LifeVariation");
            if (!TextUtils.isEmpty(strName)) {
                config.lifeVariation = Float.parseFloat(strName);
            }
        }
    }

    /**
     * Clears the animated flag, then appends the RGBFile of every Image element at any depth below
     * dataXML. Entries are appended, never replaced, so parsing twice duplicates names.
     */
    public static void parseImages(Element dataXML, EmitterConfig config) {

        config.animated = false;
        NodeList nlItems = dataXML.getElementsByTagName("Image");

        for(int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element)nlItems.item(index);
            String strName = item.getAttribute("RGBFile");
            if(!TextUtils.isEmpty(strName)) {
                config.imageNames.add(strName);
            }
        }
    }

    /**
     * Splits a comma-separated list into lowercased names. Spaces are skipped only after each
     * comma, so "A, b ,C" gives "a", "b " and "c", and "a,,b" yields an empty middle entry. A
     * missing value or "(None)" leaves animationNames untouched.
     */
    public static void parseImageList(Element dataXML, EmitterConfig config) {

        String strImageAniName = dataXML.getAttribute("AnimationImgList");
        if (TextUtils.isEmpty(strImageAniName) || strImageAniName.equalsIgnoreCase("(None)")) {
            return;
        }

        int startIndex = 0;
        int endIndex = 0;
        do {
            endIndex = strImageAniName.indexOf(',', startIndex);
            if (-1 == endIndex) {
                break;
            }

            String strName = strImageAniName.substring(startIndex, endIndex).toLowerCase();
            config.animationNames.add(strName);

            // Steps past the comma, then advances startIndex over any spaces so the next name
            // starts at its first non-space character.
            endIndex ++;
            for (startIndex = endIndex; startIndex < strImageAniName.length(); ++startIndex) {
                char ch = strImageAniName.charAt(startIndex);
                if (' ' != ch) {
                    break;
                }
            }
        } while (true);

        // Adds the text after the last comma. A trailing comma leaves startIndex at the end of the
        // string, so no empty name is added.
        if (startIndex < strImageAniName.length()) {
            String strName = strImageAniName.substring(startIndex).toLowerCase();
            config.animationNames.add(strName);
        }
    }

    /**
     * Stores the single image name and marks the config as animated. prepareResource then uses
     * imageNames.get(0) as the prefix passed to listResources. Returns false, changing nothing,
     * when the attribute is empty or "(None)".
     */
    public static boolean parseAnimationImage(Element rootElm, EmitterConfig config) {
        String strImageName = rootElm.getAttribute("AnimationImage");
        if (TextUtils.isEmpty(strImageName) || strImageName.equalsIgnoreCase("(None)")) {
            return false;
        }

        config.imageNames.add(strImageName);
        config.animated = true;
        return true;
    }

    /**
     * Builds one color keyframe per LK-Color element. C1, C2, C3 and C4 are read as red, green,
     * blue and alpha, each truncated from float to int. A missing channel is 0, so an element
     * without C4 gets alpha 0. Color.argb packs the channels by shifting, without clamping, so
     * each should lie in 0 to 255. A missing Pos puts the keyframe at 0.
     */
    public static void parseColor(Element rootElm, KeyframeTrack<Integer> data) {

        NodeList nlItems = rootElm.getElementsByTagName("LK-Color");
        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;

            String strColor = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strColor)) {
                float temp = Float.parseFloat(strColor);
                r = (int) temp;
            }

            strColor = item.getAttribute("C2");
            if (!TextUtils.isEmpty(strColor)) {
                float temp = Float.parseFloat(strColor);
                g = (int) temp;
            }

            strColor = item.getAttribute("C3");
            if (!TextUtils.isEmpty(strColor)) {
                float temp = Float.parseFloat(strColor);
                b = (int) temp;
            }

            strColor = item.getAttribute("C4");
            if (!TextUtils.isEmpty(strColor)) {
                float temp = Float.parseFloat(strColor);
                a = (int) temp;
            }

            Integer color = Color.argb(a, r, g, b);

            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, color);
        }
        // Sorting runs once, after all keyframes are added, so the XML order of the elements does
        // not matter.
        data.sortKeyframes();
    }

    /**
     * C1 is parsed as a float and truncated toward zero, so "99.9" becomes 99. Missing C1 or Pos
     * default to 0.
     */
    public static void parseEmitInterval(Element dataXML, KeyframeTrack<Long> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-EmitInterval");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            long value = 0;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = (long) Float.parseFloat(strValue);
            }

            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }

            data.addKeyframe(pos, value);

        }
        data.sortKeyframes();
    }

    /**
     * Reads C1 as the value and Pos as the position of each LK-SpeedScale element at any depth,
     * defaulting both to 0. The scale parsers below follow the same steps for their own tag names.
     */
    public static void parseSpeedScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("LK-SpeedScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same value and position reading as parseSpeedScale, for TK-SpeedVariationScale elements.
     */
    public static void parseSpeedVariationScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-SpeedVariationScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same reading as parseSpeedScale, for LK-SizeScale elements.
     */
    public static void parseSizeScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("LK-SizeScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    public static void parseSizeVariationScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-SizeVariationScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same reading as parseSpeedScale, for TK-LifeScale elements.
     */
    public static void parseLifeScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-LifeScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    public static void parseLifeVariationScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-LifeVariationScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same reading as parseSpeedScale, for TK-MaxCountScale elements.
     */
    public static void parseMaxCountScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-MaxCountScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same reading as parseSpeedScale, for LK-Angle elements; values are stored exactly as parsed,
     * with no unit conversion.
     */
    public static void parseAngle(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("LK-Angle");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    public static void parseRadianScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("LK-RadianScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same reading as parseSpeedScale, for LK-GravityScale elements.
     */
    public static void parseGravityScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("LK-GravityScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Same reading as parseSpeedScale, for LK-WaveScale elements.
     */
    public static void parseWaveScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("LK-WaveScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    public static void parseWaveVariationScale(Element dataXML, KeyframeTrack<Float> data) {

        NodeList nlItems = dataXML.getElementsByTagName("TK-WaveVariationScale");

        for (int index = 0; index < nlItems.getLength(); ++index) {
            Element item = (Element) nlItems.item(index);

            float value = 0f;
            String strValue = item.getAttribute("C1");
            if (!TextUtils.isEmpty(strValue)) {
                value = Float.parseFloat(strValue);
            }
            float pos = 0f;
            String strPos = item.getAttribute("Pos");
            if (!TextUtils.isEmpty(strPos)) {
                pos = Float.parseFloat(strPos);
            }
            data.addKeyframe(pos, value);
        }
        data.sortKeyframes();
    }

    /**
     * Hands each Particle element to the factory matching its Type attribute, compared without
     * case. A missing Type reads as an empty string, so that element is only logged and skipped,
     * as is any unknown type.
     */
    public static void parseParticleFactories(Element dataXML, Emitter emitter) {

        NodeList nlParticles = dataXML.getElementsByTagName("Particle");

        for (int index = 0; index < nlParticles.getLength(); index++) {
            Element root = (Element) nlParticles.item(index);
            String particleID = root.getAttribute("ID");
            String particleType = root.getAttribute("Type");

            if (particleType.equalsIgnoreCase("Bubble")) {
                ParticleBubble.create(root, particleID, emitter);
            } else if (particleType.equalsIgnoreCase("Star")) {
                ParticleStarFactory.createFactory(root, particleID, emitter);
            } else if (particleType.equalsIgnoreCase("Rectangle")) {
                ParticleRectangleFactory.createFactory(root, particleID, emitter);
            } else {
                Log.e("ParticleFactory", "parseParticleFactories, Unknown particle type");
            }
        }
    }

    public void setSource(Emitter source) {
        this.particleSource = source;
    }

    /**
     * These accessors forward to particleSource, so they throw NullPointerException if setSource
     * has not been called.
     */
    public Point3 getFactoryAt(int idx) {
        return this.particleSource.createTransform(idx);
    }

    public Vector3 getEffectAt(int idx) {
        return this.particleSource.nextDirection(idx);
    }

    public Point3 getFactory() {
        return this.particleSource.getTransform();
    }

    public float getRate() {
        return this.particleSource.getFadeRate();
    }

    public long getCurrentLife() {
        return this.currentLife;
    }

    public float getCurrentLifeVariation() {
        return this.currentLifeVariation;
    }

    /**
     * Serves as the divisor in update's normalised-time ratio; it requires renderManager to be
     * attached.
     */
    public long getElapsedTime() {
        return this.renderManager.getCurrentTime();
    }

    public int getZOrder() {
        return this.zOrder;
    }

    /**
     * Null until prepareResource runs, and both createSprites and releaseResource read it.
     */
    public List<String> imageNames;
    /**
     * Atlas grid size, set by prepareResource and passed by createSprites to updateTextureRatio.
     */
    public int texColumns = 1;
    public int texRows = 1;
    public int viewWidth;
    public int viewHeight;
    public int burstCount;
    public int maxParticleCount;
    /**
     * Live particle cap used by update: -1 until computed, then either the estimate or
     * maxParticleCount.
     */
    public int currentMaxCount;
    public int zOrder;
    public long currentLife;
    public long life;
    public float currentLifeVariation;
    public float lifeVariation;
    public long defaultEmitInterval;
    public long emitIntervalMs;
    /**
     * Counts emit slots, including those skipped because the cap was reached, so emit ids keep
     * increasing.
     */
    public int emittedCount;
    /**
     * Time of the next scheduled emission, advanced one interval at a time by update and reset to
     * 0 by clearParticles.
     */
    public long nextEmitTime;
    public Random random;
    public Particle.ParticleType particleType;
    public ArrayList<LazyBitmap> spriteList = new ArrayList();

    public ParticleRender particleRender;
    public ParticleSystem renderManager;
    public boolean animated;
    public boolean ready;
    public boolean additiveAlpha = false;

    protected static class EmitterConfig {
        public List<String> imageNames = new ArrayList<>();
        public List<String> animationNames = new ArrayList<>();
        /**
         * A value of -1 means no configured cap, so computeMaxParticleCount relies on its estimate
         * alone.
         */
        public int maxParticleCount = -1;
        public long emitInterval = 100L;
        public int burstCount = 1;
        public int zOrder = 0;
        public long life = 5000L;
        public float lifeVariation = 50.0F;
        public float scale = 1.0F;
        public Boolean animated = false;
        public EmitterConfig() {
        }
    }

    /**
     * Does the work only while particleRender is null, so repeat calls do nothing until
     * uninitRendering clears it. Old sprites are released before new ones are created so
     * spriteList holds no duplicates. It needs prepareResource to have run, because createSprites
     * reads imageNames.
     */
    public void initRendering() {

        this.logInfo("initRendering");

        if(this.particleRender == null) {
            this.particleRender = new ParticleRender(1000);
            this.particleRender.loadProgram(false, this.additiveAlpha);
            this.particleRender.queueTextureInit();
            this.releaseSprites();
            this.createSprites();
        }

    }

    /**
     * Picks image sources in priority order: animationNames if any, then the resources listed
     * under the first image name when the config is animated, and otherwise the plain imageNames.
     * renderManager.reduceResources then turns them into the final list. Finally it sizes the
     * atlas grid, for example 5 images give 4 columns and 2 rows, and 20 images give 8 columns and
     * 3 rows, rounded up to 4.
     */
    public void prepareResource() {
        this.logInfo("prepareResource");

        EmitterConfig config = this.getConfig();
        List sources;
        if(config.animationNames.size() > 0) {
            sources = new ArrayList<>();

            for(String item : config.animationNames) {
                sources.add(item);
            }

        } else if(config.animated) {
            String prefix = config.imageNames.get(0);
            sources = this.renderManager.listResources(prefix);
        } else {
            sources = new ArrayList<>();

            for(String item : config.imageNames) {
                sources.add(item);
            }

        }

        this.imageNames = this.renderManager.reduceResources(sources);
        int imageCount = this.imageNames.size();
        // Texture atlas grid: columns and rows rounded up to a power of two
        this.texColumns = 1;
        if(imageCount > 1) {
            if(imageCount <= 4) {
                this.texColumns = 2;
            } else if(imageCount <= 16) {
                this.texColumns = 4;
            } else if(imageCount <= 64) {
                this.texColumns = 8;
            }
        }

        int frameCount = this.texColumns;
        // Ceiling division: 5 images over 4 columns gives 1, plus 1 for the remainder, so 2. With
        // 0 images rows is 0, and texRows becomes 1.
        int rows = imageCount / frameCount;
        if(imageCount % frameCount > 0) {
            ++rows;
        }

        if(rows <= 1) {
            this.texRows = 1;
        } else if(rows <= 2) {
            this.texRows = 2;
        } else if(rows <= 4) {
            this.texRows = 4;
        } else if(rows <= 8) {
            this.texRows = 8;
        }
        this.logInfo("prepareResource, total image count " + imageCount);
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setRenderManager(ParticleSystem manager) {
        this.renderManager = manager;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void detachManager() {
        this.renderManager = null;
    }

    /**
     * Frees the texture and shader program and nulls the renderer so a later initRendering
     * rebuilds it. Sprites stay in place until releaseSprites or releaseResource.
     */
    public void uninitRendering() {
        this.logInfo("uninitRendering");
        if(this.particleRender != null) {
            this.particleRender.releaseTexture();
            this.particleRender.unloadProgram();
            this.particleRender = null;
        }

    }

    /**
     * Requires an earlier prepareResource, since it clears imageNames without a null check.
     */
    public void releaseResource() {
        this.logInfo("releaseResource");
        this.releaseSprites();
        this.imageNames.clear();
        this.logInfo("releaseResource, done");
    }

    public final void releaseSprites() {
        int spriteCount = this.spriteList.size();

        for(int index = 0; index < spriteCount; ++index) {
            // Each sprite is recycled before the list is cleared, so no bitmap is dropped while
            // still holding memory.
            this.spriteList.get(index).recycle();
        }

        this.spriteList.clear();
    }

    /**
     * Requires particleRender and renderManager. Each image becomes a LazyBitmap tagged with its
     * index and the total count, and is queued on renderManager for loading rather than loaded
     * here.
     */
    public final void createSprites() {
        this.particleRender.updateTextureRatio(this.texColumns, this.texRows);

        int total = this.imageNames.size();
        for(int i = 0; i < total; ++i) {
            String strImage = this.imageNames.get(i);
            LazyBitmap sprite = new LazyBitmap(strImage, this.particleRender.getTextureWidth(), i, total);
            this.spriteList.add(sprite);
            this.renderManager.addWaitingResource(sprite);
        }
    }

    /**
     * Rewinds nextEmitTime to 0 through clearParticles, so the next active update starts emitting
     * at once; emittedCount is not reset.
     */
    public void restart() {
        this.clearParticles();
    }

    public void reset() {
        this.clearParticles();
    }

    /**
     * Per-frame step. Under the list lock it advances every particle, drops the dead ones, and
     * then, while the source is active, emits once for each interval that has passed.
     */
    public void update(long timeStamp) {

        if(-1 == this.currentMaxCount) {
            this.computeMaxParticleCount();
        }

        this.logDebug("update, at time " + timeStamp);
        long elapsedTime = this.getElapsedTime();
        float fCompleteRatio = 0.0F;
        // Skipped when the elapsed time is 0, which avoids dividing by zero. For example, a
        // timeStamp of 500 with an elapsed time of 2000 passes 0.25.
        if(elapsedTime > 0L) {
            fCompleteRatio = ((float)timeStamp / (float)elapsedTime);
            this.setNormalizedTime(fCompleteRatio);
        }
        List<Particle> particles = this.particleList;
        synchronized(particles) {
            int iSize = this.particleList.size();
            Particle particle;
            for(int index = 0; index < iSize; ++index) {
                particle = this.particleList.get(index);
                particle.update(timeStamp);
                if(particle.dead) {
                    // Removing shifts later particles down one slot. Decrementing index and iSize
                    // makes the loop re-check the same slot and stop at the new end.
                    this.particleList.remove(index);
                    --iSize;
                    --index;
                }
            }
            boolean fActive = particleSource.isActive();
            if(fActive) {
                // Catch-up loop. With nextEmitTime 0, an interval of 100 and a timeStamp of 350,
                // it emits at 0, 100, 200 and 300, leaving nextEmitTime at 400.
                while(timeStamp > this.nextEmitTime) {
                    int i;
                    if(this.burstCount > 0){
                        for(i = 0; i < this.burstCount ; i++) {
                            // When the cap is reached the spawn is skipped, but the emit id still
                            // advances.
                            if(this.particleList.size() < this.currentMaxCount) {
                                this.spawnParticle(this.nextEmitTime, this.emittedCount, timeStamp);
                            }
                            emittedCount++;
                        }
                    } else {
                        // Fill mode. The loop ends only when particleList reaches currentMaxCount,
                        // so spawnParticle is expected to add one particle per call.
                        while(this.particleList.size() < this.currentMaxCount) {
                            this.spawnParticle(this.nextEmitTime, this.emittedCount, timeStamp);
                            emittedCount++;
                        }
                    }
                    // An interval of 0 falls back to 1000 / getScale() ms, for example 20 ms at a
                    // scale of 50. Without this fallback nextEmitTime would never advance and the
                    // loop would not end.
                    this.nextEmitTime += emitIntervalMs > 0L ? emitIntervalMs : (long)(1000.0F / this.renderManager.getScale());
                }
            } else {
                // While inactive, the schedule is pinned to now, so reactivation starts from the
                // current time without a backlog of emissions.
                this.nextEmitTime = timeStamp;
            }
        }
        this.logDebug("update, at time %d, done with particle count %d", new Object[]{Long.valueOf(timeStamp), Integer.valueOf(this.particleList.size())});
    }

    public void draw(boolean resetDepthMask) {
        int particleCount = this.particleList.size();
        this.logInfo("draw, particle count " + particleCount);
        List<Particle> particleList = this.particleList;
        synchronized(particleList) {
            // Only binding the data needs the lock. The GL draw call runs after the lock is
            // released, so update is not blocked during drawing.
            this.particleRender.bindData(this.particleList, this.spriteList, this.viewWidth, this.viewHeight, resetDepthMask);
        }

        this.particleRender.draw();
        this.logInfo("draw, done");
    }

    // Estimates how many particles can be alive at once from life, its variation and the emit rate.
    public void computeMaxParticleCount() {
        // Example: an interval of 100 ms at a scale of 60 gives 100 × 60 / 1000 = 6.
        int framesPerEmit = (int)((float)this.emitIntervalMs * this.renderManager.getScale() / 1000.0F);
        int count = 0;
        if(this.burstCount == 1){
            // With the default life of 5000 and variation of 50: 5000 × 1.4 = 7000, divided by 40
            // gives 175, divided by 6 gives about 29.2, plus 1 gives 30 after truncation.
            count = (int) ((((float)currentLife * (1.0 + (0.8 * (double)currentLifeVariation / 100.0)))/40.0f)/framesPerEmit + 1);
        } else if(this.burstCount == 0 && -1 != this.maxParticleCount){
            // Fill mode uses the configured max as the cap.
            count = this.maxParticleCount;
        } else{
            // Burst mode ignores the interval. For example, a burst of 5 with the numbers above
            // gives 5 × 175 + 1 = 876. Fill mode without a configured max counts as a burst of 1.
            count = (int) (Math.max(this.burstCount, 1) * ((float)currentLife * (1.0 + (0.8 * (double)currentLifeVariation / 100.0))) / 40.0f + 1);
        }

        // A configured maximum caps the estimate. For example, a maximum of 20 against an estimate
        // of 30 keeps 20, while -1 always takes the estimate.
        if(-1 != this.maxParticleCount && count >= this.maxParticleCount) {
            this.currentMaxCount = this.maxParticleCount;
            this.logInfo("getMaxParticleCount, keep using original %d (updated %d)", this.maxParticleCount, count);
        } else {
            this.currentMaxCount = count;
            this.logInfo("getMaxParticleCount, replace original %d with updated %d", this.maxParticleCount, count);
        }
    }

    /**
     * Empties the list and rewinds the emit schedule. Callers are restart and reset.
     */
    public void clearParticles() {
        this.logInfo("clearDataList");
        this.particleList.clear();
        this.nextEmitTime = 0L;
    }
}
