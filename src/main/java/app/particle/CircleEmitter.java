/*
 * Emits particles from a ring of directions. After setSize, buildRing fills ringVectors with
 * evenly spaced directions stretched by the width/height scale. In edge-only mode, createTransform
 * and nextDirection both take entry index modulo ring size, so each particle starts on the rim
 * along its own travel direction. Otherwise directions are random within the emit range, and the
 * start point is the emitter transform shifted by radius on x and y.
 */
package app.particle;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Element;

public class CircleEmitter extends Emitter {
  public CircleConfig config;
  public float radius;
  public ArrayList<Vector3> ringVectors = new ArrayList<Vector3>();
  public boolean edgeOnly;

  protected static class CircleConfig extends EmitterConfig {
    public boolean edgeOnly = true;
    public float radius;
  }

  public CircleEmitter(String name, CircleConfig config, Random random) {
    super(name, EmitterType.Circle, config, random);

    this.config = config;
    this.edgeOnly = this.config.edgeOnly;
    this.radius = this.config.radius;
  }

  @Override
  public void log(String format, Object ... argv) {
  }

  @Override
  public void setSize(int width, int height) {
    super.setSize(width, height);
    // super.setSize must run first so that scale is current before buildRing stretches the ring
    // vectors with it.
    log("EmitterCircle, setSize %dx%d", width, height);
    buildRing();
  }

  @Override
  public Point3 createTransform(int index) {
    Point3 result;
    if (edgeOnly) {
      // Precondition: in edge-only mode the ring must already be built (setSize with segment above
      // zero), since the index is taken modulo ringVectors.size().
      int i = index % ringVectors.size();
      Vector3 pt = new Vector3(ringVectors.get(i));
      pt.scale(radius);
      result = getTransform();
      result.translate(pt);
    } else {
      result = getTransform();
      result.translate(radius, radius, 0);
    }

    return result;
  }

  @Override
  public void reset() {
    super.reset();
    // The ring is rebuilt only by buildRing, so after reset another setSize is needed before
    // edge-only emission.
    ringVectors.clear();
  }

  public final void buildRing() {
    if (segment > 0 && edgeOnly) {
      ringVectors.clear();
      for (int i = 0; i < segment; ++i) {
        // Example: segment 4, emitAngle 0, emitRange 180 gives angles 0, 90, 180 and 270, a full
        // circle.
        Vector3 vec = Emitter.directionFromAngle(emitAngle + 2.0f * emitRange * (1.0f * (i % segment) / segment));
        vec.scale(1.0f, scale, 1.0f);
        ringVectors.add(vec);
      }
    }
  }

  @Override
  public Vector3 nextDirection(int particleNo) {
    Vector3 result;
    if (edgeOnly) {
      int i = particleNo % ringVectors.size();
      // Returns the stored ring vector itself, so a caller that changes it alters the ring for
      // later particles.
      result = ringVectors.get(i);
    } else {
      // The angle is uniform in [emitAngle - emitRange, emitAngle + emitRange).
      float angle = emitAngle + emitRange * (2.0f * random.nextFloat() - 1.0f);
      result = Emitter.directionFromAngle(angle);
      result.scale(1.0f, scale, 1.0f);
    }
    return result;
  }

  @Override
  public EmitterConfig getConfig() {
    return config;
  }

  public static void parseCircle(Element root, String name, ParticleSystem manager) {
    CircleEmitter.CircleConfig config = new CircleEmitter.CircleConfig();
    parseEmitterAttrib(root, config);
    parseCircleAttrib(root, config);

    CircleEmitter emitter = new CircleEmitter(name, config, manager.getRandom());
    manager.addEmitter(emitter);

    ParticleEmitter.parseParticleFactories(root, emitter);
  }

  public static void parseCircleAttrib(Element root, CircleEmitter.CircleConfig config) {
    Element elEmitterAttribExt = (Element)root.getElementsByTagName("EmitterAttribExt").item(0);
    String edgeOnly = elEmitterAttribExt.getAttribute("IsEdgeOnly");
    if (!TextUtils.isEmpty(edgeOnly)) {
      // Any nonzero integer enables edge-only mode; an absent attribute keeps the default of true.
      config.edgeOnly = Integer.parseInt(edgeOnly) != 0;
    }

    String radiusAttr = elEmitterAttribExt.getAttribute("Radius");
    if (!TextUtils.isEmpty(radiusAttr)) {
      config.radius = Float.parseFloat(radiusAttr);
    }
  }
}
