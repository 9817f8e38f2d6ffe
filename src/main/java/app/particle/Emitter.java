/*
 * Base class for particle sources. The constructor copies an EmitterConfig into fields and fixes
 * the time mode. Then update turns the current time into progress, active state and fade rate
 * before forwarding the time to each attached ParticleEmitter. setManager must be called before
 * update, addParticle or reset, because they use the manager, and reset clears it again.
 * parseEmitters reads Emitter elements and passes each one by its Type attribute to the matching
 * subclass loader.
 */
package app.particle;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract public class Emitter {
  public enum EmitterType {
    Point,
    Line,
    Circle,
    Mask
  }

  public enum TimeMode {
    ALL_ABSOLUTE,
    ALL_RELATIVE
  }

  public String name;
  public EmitterType type;
  public TimeMode timeMode = TimeMode.ALL_RELATIVE;

  public ParticleSystem manager = null;
  public Random random;

  public long startTime;
  public long lifeTime;
  public boolean active;

  public PositionTrack shape;
  public ArrayList<ParticleEmitter> particles;

  public float progress;
  public float fadeRate;
  /**
   * fadeInEnd and fadeOutStart are progress fractions: fade rises from 0 to 1 up to fadeInEnd and
   * falls back toward 0 after fadeOutStart.
   */
  public float fadeInEnd;
  public float fadeOutStart;
  public float scale;
  public float emitAngle, emitRange;
  public int segment;
  public boolean sequential;

  public abstract void log(String format, Object ... argv);
  public abstract EmitterConfig getConfig();

  public abstract Point3 createTransform(int index);

  protected static class EmitterConfig {
    public float emitAngle = 0.0f;
    public float emitRange = 0.0f;
    public float emitAngleZ = 0.0f;
    public float emitRangeZ = 0.0f;
    public long beginTime = 0;
    public long duration = 0;
    public float beginProgress = 0.0f;
    public float endProgress = 1.0f;
    public float fadeInEnd = 0.2f;
    public float fadeOutStart = 0.8f;
    public boolean visible = true;

    public Point3 position = new Point3(0.5f, 0.5f, 0.0f);
    public ArrayList<PositionTrack.Keyframe> sequences;

    public boolean sequential = false;
    public int segment = 10;
  }

  public void onStart() {
    ;
  }

  public void onStop() {
    ;
  }

  public Emitter(String name, EmitterType type, EmitterConfig config, Random rnd) {
    this.name = name;
    this.type = type;

    this.startTime = config.beginTime;
    this.lifeTime = config.duration;

    // A partial progress window means times must be derived from the scene length later, so
    // lifeTime is zeroed to make update compute them. A negative duration with the full window
    // also stays in the default ALL_RELATIVE mode.
    if (config.beginProgress > 0.0f || config.endProgress < 1.0f) {
      // setup relative time mode and
      // to calculate start time and life time after scene start
      this.lifeTime = 0;
      this.timeMode = TimeMode.ALL_RELATIVE;
    } else if (this.lifeTime >= 0){
      this.timeMode = TimeMode.ALL_ABSOLUTE;
    }

    this.progress = 0.0f;
    this.fadeInEnd = config.fadeInEnd;
    this.fadeOutStart = config.fadeOutStart;
    this.segment = config.segment;

    this.shape = new PositionTrack(config.position, config.sequences);
    this.emitAngle = config.emitAngle;
    this.emitRange = config.emitRange;
    this.sequential = config.sequential;

    this.random = rnd;

    this.particles = new ArrayList<ParticleEmitter>();
    this.particles.clear();
  }

  public Vector3 nextDirection(int particleIndex) {
    float angle;
    if (sequential) {
      // Sequential angles step evenly over [emitAngle, emitAngle + 2 * emitRange); for example,
      // segment 10 and index 13 give 13 % 10 = 3, so the angle is emitAngle + 0.6 * emitRange.
      angle = emitAngle + 2.0f * emitRange * (1.0f * (particleIndex % segment) / segment);
    } else {
      // Random angles are uniform in [emitAngle - emitRange, emitAngle + emitRange).
      angle = emitAngle + emitRange * (random.nextFloat() - 0.5f) * 2.0f;
    }

    Vector3 result = directionFromAngle(angle);
    result.scale(1.0f, scale, 1.0f);
    return result;
  }

  public float getFadeRate() {
    return fadeRate;
  }

  public Random getRandom() {
    return random;
  }

  public boolean isActive() {
    return active;
  }

  public void advance() {
    int n = particles.size();
    for (int i = 0; i < n; ++i) {
      ParticleEmitter pe = particles.get(i);
      pe.onFinish();
    }
  }

  public void reset() {
    int n = particles.size();
    for (int i = 0; i < n; ++i) {
      ParticleEmitter pe = particles.get(i);
      // Each factory is taken off the manager before the manager reference is dropped below, so
      // setManager must be called again before this emitter is reused.
      manager.removeFactory(pe);
      pe.detachManager();
    }
    particles.clear();
    getConfig().sequences.clear();
    manager = null;
  }

  public void resume() {
    int n = particles.size();
    for (int i = 0; i < n; ++i) {
      ParticleEmitter pe = particles.get(i);
      pe.restart();
    }
  }

  public Point3 getTransform() {
    return shape.getCurrentPosition(progress);
  }

  public void addParticle(ParticleEmitter particleEmitter) {
    particleEmitter.setSource(this);
    particles.add(particleEmitter);
    manager.addFactory(particleEmitter);
  }

  public void update(long curTime) {
    // While lifeTime stays at or below zero, start and life are recomputed on every call. Example:
    // scene time 10000, beginProgress 0.2 and endProgress 0.7 give startTime 2000 and lifeTime
    // 5000.
    if (lifeTime <= 0 && TimeMode.ALL_RELATIVE == timeMode) {
      long sceneDuration = manager.getCurrentTime();
      EmitterConfig config = getConfig();

      startTime = (long) (sceneDuration * config.beginProgress);
      long endTime = (long) (sceneDuration * config.endProgress);

      lifeTime = endTime - startTime;
      log("update, update start time as %d, life as %d", startTime, lifeTime);
    }

    long deltaTime = curTime - startTime;

    if (lifeTime > 0) {
      // with life time started at startTime
      if (deltaTime >= 0 && deltaTime <= lifeTime) {
        // Example: startTime 1000, lifeTime 4000 and curTime 3000 give progress 0.5.
        progress = deltaTime * 1.0f / lifeTime;
        active = true;
      } else if (deltaTime < 0) {
        progress = 0;
        active = false;
      } else {
        progress = 1.0f;
        active = false;
      }
    } else {
      // with infinite life time
      progress = 0;
      active = true;
    }

    if (TimeMode.ALL_RELATIVE == timeMode) {
      // With the defaults 0.2 and 0.8, progress 0.1 gives fade 0.5, progress 0.9 gives 0.1 / 0.2 =
      // 0.5, and progress 0 gives fade 0.
      if (progress <= fadeInEnd) {
        fadeRate = 1.0f * progress / fadeInEnd;
      } else if (progress >= fadeOutStart) {
        fadeRate = 1.0f * (1.0f - progress) / (1.0f - fadeOutStart);
      } else {
        fadeRate = 1.0f;
      }
    } else {
      fadeRate = 1.0f;
    }

    log("update at %d, progress %f (%d, %d), fade rate %f (%f, %f), active %b",
        curTime,
        progress, startTime, lifeTime,
        fadeRate, fadeInEnd, fadeOutStart,
        active);

    int n = particles.size();
    for (int i = 0; i < n; ++i) {
      ParticleEmitter particleEmitter = particles.get(i);
      particleEmitter.update(curTime);
    }
  }

  public void setManager(ParticleSystem manager) {
    this.manager = manager;
  }

  public void setSize(int width, int height) {
    // Aspect ratio, for example 1920x1080 gives about 1.778. It is float division, so a height of
    // 0 gives an infinite or NaN scale rather than an exception.
    scale = 1.0f * width / height;
  }

  public static void parseEmitterAttrib(Element root, EmitterConfig config) {
    if (null == root || null == config) return;

    // Only the first EmitterAttrib descendant of root is read, and each absent or empty attribute
    // keeps the config default. A malformed number makes the parse call throw out of this method.
    Element elEmitterAttrib = (Element) root.getElementsByTagName("EmitterAttrib").item(0);
    if (null != elEmitterAttrib) {

      String lifeTime = elEmitterAttrib.getAttribute("Duration");
      if (!TextUtils.isEmpty(lifeTime)) {
        config.duration = Long.parseLong(lifeTime);
      }

      String startTime = elEmitterAttrib.getAttribute("BeginTime");
      if (!TextUtils.isEmpty(startTime)) {
        config.beginTime = Long.parseLong(startTime);
      }

      String offsetX = elEmitterAttrib.getAttribute("PosX");
      if (!TextUtils.isEmpty(offsetX)) {
        config.position.x = Float.parseFloat(offsetX);
      }

      String offsetY = elEmitterAttrib.getAttribute("PosY");
      if (!TextUtils.isEmpty(offsetY)) {
        config.position.y = Float.parseFloat(offsetY);
      }

      String offsetZ = elEmitterAttrib.getAttribute("PosZ");
      if (!TextUtils.isEmpty(offsetZ)) {
        config.position.z = Float.parseFloat(offsetZ);
      }

      String dirX = elEmitterAttrib.getAttribute("EmitAngle");
      if (!TextUtils.isEmpty(dirX)) {
        config.emitAngle = Float.parseFloat(dirX);
      }

      String rngX = elEmitterAttrib.getAttribute("EmitRange");
      if (!TextUtils.isEmpty(rngX)) {
        config.emitRange = Float.parseFloat(rngX);
      }

      String dirZ = elEmitterAttrib.getAttribute("EmitAngleZ");
      if (!TextUtils.isEmpty(dirZ)) {
        config.emitAngleZ = Float.parseFloat(dirZ);
      }

      String rngZ = elEmitterAttrib.getAttribute("EmitRangeZ");
      if (!TextUtils.isEmpty(rngZ)) {
        config.emitRangeZ = Float.parseFloat(rngZ);
      }

      String pgsBeg = elEmitterAttrib.getAttribute("BeginProgress");
      if (!TextUtils.isEmpty(pgsBeg)) {
        config.beginProgress = Float.parseFloat(pgsBeg);
      }

      String pgsEnd = elEmitterAttrib.getAttribute("EndProgress");
      if (!TextUtils.isEmpty(pgsEnd)) {
        config.endProgress = Float.parseFloat(pgsEnd);
      }

      String fadeIn = elEmitterAttrib.getAttribute("FadeInEnd");
      if (!TextUtils.isEmpty(fadeIn)) {
        config.fadeInEnd = Float.parseFloat(fadeIn);
      }

      String fadeOut = elEmitterAttrib.getAttribute("FadeOutStart");
      if (!TextUtils.isEmpty(fadeOut)) {
        config.fadeOutStart = Float.parseFloat(fadeOut);
      }

      String visible = elEmitterAttrib.getAttribute("Visible");
      if (!TextUtils.isEmpty(visible)) {
        // Any nonzero integer counts as visible.
        config.visible = Integer.parseInt(visible) != 0;
      }
    }

    Element elEmitterAttribExt = (Element) root.getElementsByTagName("EmitterAttribExt").item(0);
    if (null != elEmitterAttribExt) {
      String segmentAttr = elEmitterAttribExt.getAttribute("Segment");
      if (!TextUtils.isEmpty(segmentAttr)) {
        config.segment = Integer.parseInt(segmentAttr);
      }

      String sequentialAttr = elEmitterAttribExt.getAttribute("IsSequential");
      if (!TextUtils.isEmpty(sequentialAttr)) {
        config.sequential = Integer.parseInt(sequentialAttr) != 0;
      }
    }

    // The keyframe list is always replaced from root, unless the early return above fires on a
    // null argument.
    config.sequences = PositionTrack.parseKeyframes(root);
  }

  public static void parseEmitters(Element root, ParticleSystem manager) {
    // getElementsByTagName finds Emitter elements at any depth, in document order.
    NodeList nl = root.getElementsByTagName("Emitter");
    for (int i = 0; i < nl.getLength(); ++i) {
      Element elEmitter = (Element) nl.item(i);
      String name = elEmitter.getAttribute("ID");
      String typeName = elEmitter.getAttribute("Type");
      // Type names match case-insensitively; an unknown type is logged and that element is
      // skipped.
      if (typeName.equalsIgnoreCase("Point")) {
        PointEmitter.load(elEmitter, name, manager);
      } else if (typeName.equalsIgnoreCase("Line")) {
        LineEmitter.parseLine(elEmitter, name, manager);
      } else if (typeName.equalsIgnoreCase("Circle")) {
        CircleEmitter.parseCircle(elEmitter, name, manager);
      } else if (typeName.equalsIgnoreCase("Mask")) {
        MaskEmitter.load(elEmitter, name, manager);
      } else {
        Log.e("Emitter", "parseEmitters, Unknown emitter type");
      }
    }
  }

  public static Vector3 directionFromAngle(float angle) {
    // The angle is in degrees with 0 pointing along negative y: 0 gives x 0 and y -1, and 90 gives
    // x 1 and y near 0. z is set to the same value as y before normalize.
    float dirX = (float)Math.sin(Math.toRadians(angle)), dirY = -(float)Math.cos(Math.toRadians(angle));
    Vector3 result = new Vector3(dirX, dirY, dirY);
    result.normalize();

    return result;
  }
}
