/*
 * Emits particles along a polyline read from Point elements. With one point, particles start at
 * that point offset from the emitter transform. With more, createTransform picks a fraction along
 * the line, evenly stepped when sequential or random otherwise, and interpolate maps it to a spot
 * on one of the line pieces.
 */
package app.particle;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LineEmitter extends Emitter {
  protected static class LineConfig extends EmitterConfig {
    public ArrayList<Vector3> points = null;
  }

  public int pointCount = 0;
  public int segmentCount = 0;
  public LineConfig config;

  public LineEmitter(String name, LineConfig config, Random random) {
    super(name, EmitterType.Line, config, random);

    this.config = config;
    // config.points must be non-null here; parseLine creates the list before parsing.
    pointCount = this.config.points.size();
    // Example: segment 10 and 3 points give 10 * 2 + 1 = 21 sequential positions.
    segmentCount = segment * (pointCount - 1) + 1; // endpoints included
  }

  public static void parseLine(Element root, String name, ParticleSystem manager) {
    LineConfig config = new LineEmitter.LineConfig();
    config.points = new ArrayList<Vector3>();

    parseEmitterAttrib(root, config);
    parsePoints(root, config);

    LineEmitter emitter = new LineEmitter(name, config, manager.getRandom());
    manager.addEmitter(emitter);
    ParticleEmitter.parseParticleFactories(root, emitter);
  }

  @Override
  public void log(String format, Object ... argv) {
  }

  @Override
  public Point3 createTransform(int index) {
    Point3 result = getTransform();
    if (1 == pointCount) {
      result.translate(config.points.get(0));
    } else if (pointCount > 1){
      // With an index below segmentCount the sequential rate stays below 1, which interpolate
      // needs.
      float rate = sequential ? ((float)index / segmentCount) : random.nextFloat();
      result.translate(interpolate(rate));
    }
    return result;
  }

  @Override
  public void reset() {
    super.reset();
    config.points.clear();
    pointCount = 0;
  }

  public static void parsePoints(Element parent, LineConfig config) {
    NodeList nl = parent.getElementsByTagName("Point");
    for (int i = 0; i < nl.getLength(); ++i) {
      Element elPoint = (Element) nl.item(i);
      String xStr = elPoint.getAttribute("X");
      // Missing coordinates default to 0, and points are appended in document order.
      float x = !TextUtils.isEmpty(xStr) ? Float.parseFloat(xStr) : 0;

      String yStr = elPoint.getAttribute("Y");
      float y = !TextUtils.isEmpty(yStr) ? Float.parseFloat(yStr) : 0;

      String zStr = elPoint.getAttribute("Z");
      float z = !TextUtils.isEmpty(zStr) ? Float.parseFloat(zStr) : 0;
      Vector3 pt = new Vector3(x, y, z);
      config.points.add(pt);
    }
  }

  @Override
  public EmitterConfig getConfig() {
    return config;
  }

  public final Vector3 interpolate(float rate) {
    // Example: 3 points and rate 0.75 give step 0.5, fr 1 and r 0.5, halfway between points 1 and
    // 2. The rate must be in [0, 1) so that fr + 1 stays a valid index.
    float step = 1.0f / (pointCount - 1);
    int fr = (int) ((pointCount - 1) * rate);
    float r = (rate - fr * step) / step;
    Vector3 beg = config.points.get(fr);
    Vector3 end = config.points.get(fr + 1);

    float dirX = beg.x + (end.x - beg.x) * r;
    float dirY = beg.y + (end.y - beg.y) * r;
    float dirZ = beg.z + (end.z - beg.z) * r;
    Vector3 result = new Vector3(dirX, dirY, dirZ);

    return result;
  }
}
