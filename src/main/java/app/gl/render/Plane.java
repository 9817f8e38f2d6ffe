/*
 * Builds and adjusts a quad made of a 16-float vertex array (x, y, z, w per corner) and an 8-float
 * texture-coordinate array. setRect, setQuad and the builder's bounds all list corners in the
 * order upper-left, upper-right, bottom-left, bottom-right. PlaneBuilder turns optional bound,
 * size and rotation parameters into those arrays, a Plane and a rotation matrix, and falls back to
 * a default Plane or QuadRenderer.INSTANCE. Both constructors end in initWithData, which keeps the
 * given vertices as originalVertices, copies them into vertices and calls initBuffers. setRect and
 * setQuad later replace only the texture-coordinate buffer.
 */
package app.gl.render;

import android.opengl.Matrix;

import glfx.param.FloatParam;
import glfx.param.GlfxParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Forms our basic surface for rendering into. */
public class Plane extends QuadRenderer {
  /**
   * Setters return the builder so calls can be chained. width and height are set by assigning the
   * public fields directly.
   */
  public static class PlaneBuilder {

    public float[] vertices = null;
    /**
     * Each non-null parameter is cast to FloatParam in build(), so any other GlfxParam type throws
     * ClassCastException there.
     */
    public GlfxParam left, top, right, bottom;
    public GlfxParam rotX, rotY, rotZ;
    public float[] transform = null;
    public float width = 0.0F;
    public float height = 0.0F;
    public boolean useIdentity;


    public PlaneBuilder setUseIdentity(boolean state) {
      this.useIdentity = state;
      return this;
    }

    public PlaneBuilder() { }

    public PlaneBuilder setTransform(float[] value) {
      transform = value;
      return this;
    }

    public PlaneBuilder setBounds(GlfxParam left, GlfxParam top, GlfxParam right, GlfxParam bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      return this;
    }

    public PlaneBuilder setVertices(float[] value) {
      vertices = value;
      return this;
    }

    public PlaneBuilder setRotation(GlfxParam rotX, GlfxParam rotY, GlfxParam rotZ) {
      this.rotX = rotX;
      this.rotY = rotY;
      this.rotZ = rotZ;
      return this;
    }

    public QuadRenderer build() {
      log("Builder.build (), in");

      // Runs only when no explicit vertices were given and all four bounds are set. right and
      // bottom are read as a width and a height, not as edges. Example: left 0.1, top 0.2, right
      // 0.5, bottom 0.3 give x2 = 0.6 and y3 = 0.5, so the array is {0.1,0.2, 0.6,0.2, 0.1,0.5,
      // 0.6,0.5}.
      if (vertices == null && left != null && top != null && right != null && bottom != null) {
        // x, y (upper left)
        float x = ((FloatParam) left).getValue();
        float y = ((FloatParam) top).getValue();
        float width = ((FloatParam) right).getValue();
        float height = ((FloatParam) bottom).getValue();
        // x, y (upper right)
        float x2 = x + width;
        float y2 = y;
        // x, y (bottom right)
        float x3 = x2;
        float y3 = y2 + height;
        // x, y (bottom left)
        float x4 = x;
        float y4 = y3;
        vertices = new float [] {
                x, y, x2, y2, x4, y4, x3, y3
        };
      }

      // Centres a quad of the given size on the origin. Example: width 4 and height 2 give corners
      // at x = ±2 and y = ±1. Both sizes must be non-zero for this branch to run.
      if(transform == null
              && width != 0.0F
              && height != 0.0F) {
        float w = width / 2.0F;
        float h = height / 2.0F;
        transform = new float[] {
                -w, h, 0.0F, 1.0F, // (x, y, z, w) upper left
                w, h, 0.0F, 1.0F, // (x, y, z, w) upper right
                -w, -h, 0.0F, 1.0F, // (x, y, z, w) bottom left
                w, -h, 0.0F, 1.0F // (x, y, z, w) bottom right
        };
      }

      QuadRenderer q = null;
      // The 8-float array goes into the constructor's texCoords parameter and transform into its
      // vertices parameter. Either one may be null, in which case the constructor substitutes its
      // default.
      if (vertices != null || transform != null) {
        q = new Plane(vertices, transform);
      }

      // The angles go to Matrix.rotateM, which takes degrees. Each rotateM post-multiplies, so m
      // ends up as Rx·Ry·Rz. All three rotation params must be set, otherwise no rotation is
      // applied.
      if (rotX != null && rotY != null && rotZ != null) {
        if(q == null){
          q = new Plane();
        }
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, ((FloatParam) rotX).getValue(), xAxis()[0], xAxis()[1], xAxis()[2]);
        Matrix.rotateM(m, 0, ((FloatParam) rotY).getValue(), yAxis()[0], yAxis()[1], yAxis()[2]);
        Matrix.rotateM(m, 0, ((FloatParam) rotZ).getValue(), zAxis()[0], zAxis()[1], zAxis()[2]);

        q.applyTransform(m);
      }

      // Reached only when no bounds, size, transform or rotation produced a quad. useIdentity
      // picks QuadRenderer.INSTANCE instead of a new default Plane.
      if(q == null) {
        if(useIdentity) {
          q = QuadRenderer.INSTANCE;
        } else {
          q = new Plane();
        }
      }
      log("Builder.build (), out");

      return q;
    }

  }

  /**
   * Returns false if any parameter is null. Otherwise it returns true when a translation is
   * non-zero or a scale differs from 1, using exact float comparison. Example: (0, 0, 1, 1) gives
   * false, while (0, 0, 2, 1) gives true.
   */
  public static boolean needsTransform(
          GlfxParam translateX,
          GlfxParam translateY,
          GlfxParam scaleX,
          GlfxParam scaleY) {
    if(translateX == null  ||  translateY == null  ||  scaleX == null  ||  scaleY == null) return false;
    return  (((FloatParam)translateX).getValue() != 0.0F)
            ||  (((FloatParam)translateY).getValue() != 0.0F)
            ||  (((FloatParam)scaleX).getValue() != 1.0F)
            || (((FloatParam)scaleY).getValue() != 1.0F);
  }


  /** Our default texture coordinates. */
  public static final float[] DEFAULT_TEX_COORDS = new float[] {
          0.0F, 0.0F,  // lowerLeft
          1.0F, 0.0F,
          0.0F, 1.0F,
          1.0F, 1.0F
  };


  /** Our default vertices, as if they were 'untransformed'. */
  public static final float[] DEFAULT_VERTICES = new float [] {
          -1.0F,  1.0F, 0.0F, 1.0F, // (x, y, z, w) upper left
          1.0F,   1.0F, 0.0F, 1.0F, // (x, y, z, w) upper right
          -1.0F, -1.0F, 0.0F, 1.0F, // (x, y, z, w) bottom left
          1.0F,  -1.0F, 0.0F, 1.0F  // (x, y, z, w) bottom right
  };


  /** Our default X-axis for rotation math. */
  public static final float [] X_AXIS = {
          1.0F, 0.0F, 0.0F
  };


  /**
   * Returns the shared static array itself, so writing into the result changes the axis for every
   * caller.
   */
  public static float [] xAxis() {
    return X_AXIS;
  }


  /** Our default Y-axis for rotation math. */
  public static final float [] Y_AXIS = {
          0.0F, 1.0F, 0.0F
  };


  public static float [] yAxis() {
    return Y_AXIS;
  }


  /** Our default Z-axis for rotation math. */
  public static final float [] Z_AXIS = {
          0.0F, 0.0F, 1.0F
  };


  public static float [] zAxis() {
    return Z_AXIS;
  }


  /**
   * Copies the default arrays because initWithData keeps its arguments by reference, and the
   * shared constants must stay unchanged.
   */
  public Plane() {
    log("GLPlane.GLPlane ()");
    initWithData(Arrays.copyOf(DEFAULT_TEX_COORDS, DEFAULT_TEX_COORDS.length),
            Arrays.copyOf(DEFAULT_VERTICES, DEFAULT_VERTICES.length));
  }


  /**
   * Texture coordinates for an axis-aligned rectangle, in the same corner order as the vertices.
   * Example: setRect(0.25, 0, 0.5, 1) spans u from 0.25 to 0.75 over the full v range. Only
   * texCoordBuffer is replaced; the texCoords array keeps its earlier values.
   */
  public void setRect(float left, float top, float width, float height) {
    float[] t = new float[8];
    t[0] = left;
    t[1] = top;

    t[2] = left + width;
    t[3] = top;

    t[4] = left;
    t[5] = top + height;

    t[6] = left + width;
    t[7] = top + height;

    if(texCoordBuffer != null) texCoordBuffer.clear();
    texCoordBuffer = ByteBuffer.allocateDirect(t.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    texCoordBuffer.put(t).position(0);
  }


  /**
   * Takes each corner separately, so the region may be any quadrilateral. The argument order is
   * upper-left, upper-right, lower-left, lower-right, each as an x, y pair.
   */
  public void setQuad (float left, float top, float right, float top2, float left2, float bottom, float right2, float bottom2) {
    float[] t = {
      left, top,  //left/top
            right, top2, //right/top
            left2, bottom, //left/bottom
            right2, bottom2 //right/bottom
    };

    if(texCoordBuffer != null) texCoordBuffer.clear();
    texCoordBuffer = ByteBuffer.allocateDirect(t.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    texCoordBuffer.put(t).position(0);
  }


  /**
   * Constructs ourself from texture coordinate data and vertices data; the defaults are used
   * for any that are null.
   */
  public Plane(
          float[] texCoords,
          float[] vertices) {
    // Non-null arrays are stored without copying, so the caller must not change them afterwards.
    if(texCoords == null) texCoords = Arrays.copyOf(DEFAULT_TEX_COORDS, DEFAULT_TEX_COORDS.length);
    if(vertices == null) vertices = Arrays.copyOf(DEFAULT_VERTICES, DEFAULT_VERTICES.length);
    initWithData(texCoords, vertices);
  }

  /**
   * Even though log has an empty body, its arguments are still evaluated. texCoordsData therefore
   * needs at least 8 values and verticesData at least 16, or an ArrayIndexOutOfBoundsException is
   * thrown. A verticesData longer than 16 also fails in the arraycopy.
   */
  public final void initWithData(
          float[] texCoordsData,
          float[] verticesData) {
    log("initWithTexCoordsAndVerticesData:");
    log(" texCordData:  [%.4f %.4f]",
            texCoordsData[0], texCoordsData[1]);
    log("               [%.4f %.4f]",
            texCoordsData[2], texCoordsData[3]);
    log("               [%.4f %.4f]",
            texCoordsData[4], texCoordsData[5]);
    log("               [%.4f %.4f]",
            texCoordsData[6], texCoordsData[7]);
    log(" verticesData: [%.4f %.4f %.4f %.4f]",
            verticesData[0], verticesData[1],
            verticesData[2], verticesData[3]);
    log("               [%.4f %.4f %.4f %.4f]",
            verticesData[4], verticesData[5],
            verticesData[6], verticesData[7]);
    log("               [%.4f %.4f %.4f %.4f]",
            verticesData[8], verticesData[9],
            verticesData[10], verticesData[11]);
    log("               [%.4f %.4f %.4f %.4f]",
            verticesData[12], verticesData[13],
            verticesData[14], verticesData[15]);
    // originalVertices keeps the untouched input and vertices is a separate working copy, so
    // changing one array does not alter the other.
    originalVertices = verticesData;
    vertices = new float[16];
    System.arraycopy(originalVertices, 0, vertices, 0, originalVertices.length);
    texCoords = texCoordsData;
    // four corners
    verticesCount = 4;
    initBuffers();
  }

  /**
   * Has an empty body, so calls to it have no output.
   */
  public static void log(String message, Object... args) {
  }
}
