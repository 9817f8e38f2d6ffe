/*
 * Builds a 32 by 32 grid of vertices across clip space and draws it as a single indexed triangle
 * strip from GPU buffer objects. The constructor fills originalVertices, texCoords and vertices,
 * plus a direct index buffer, then calls the inherited initBuffers; it creates no GL buffers. The
 * first bindAttributes call creates and uploads the vertex and index buffers through initBuffers2.
 * After that, each call points a_texCoords at the client-side texture buffer, binds the buffer
 * objects, points a_position into them and issues glDrawElements.
 */
package app.gl.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class VboPlane extends QuadRenderer {

  /**
   * Each array has length 1 because glGenBuffers writes the new id into an int array.
   */
  public final int[] vertexBufferIds = new int[1];
  public final int[] indexBufferIds = new int[1];
  public int indexCount;
  public ShortBuffer indexBuffer = null;

  public boolean initialized = false;


  public VboPlane() {
    super();
    // Any throw in this block, including one from initBuffers, is logged as a warning, and the
    // constructor then returns normally.
    try {
      // 32 x 32 grid: 4 position coords (x, y, z, w) and 2 texture coords per vertex
      originalVertices = new float[4096];
      texCoords = new float[2048];
      int vertexPos = 0;
      int texPos = 0;
      for(int row = 0; row < 32; row++) {
        for(int col = 0; col < 32; col++)
        {
          // Example: row 0, col 31 gives u = 1 and v = 1, so the vertex is (1, 1) at the top right
          // with texture coordinate (1, 0). Texture v therefore runs from 0 at the top row to 1 at
          // the bottom row.
          float u = (float)col / 31.0F;
          float v = 1.0F - (float)row / 31.0F;
          originalVertices[vertexPos++] = -1.0F + u * 2.0F;  // x coord
          originalVertices[vertexPos++] = -1.0F + v * 2.0F;  // y coord
          originalVertices[vertexPos++] = 0.0F;  // z coord
          originalVertices[vertexPos++] = 1.0F;  // w coord
          texCoords[texPos++] = u;
          texCoords[texPos++] = 1.0F - v;
        }
      }
      vertices = new float[4096];
      System.arraycopy(originalVertices, 0, vertices, 0, originalVertices.length);
      // Four floats per vertex, so 4096 / 4 = 1024 vertices. That count fits in the unsigned short
      // indices used below.
      verticesCount = vertices.length / 4;
      // One triangle strip over all rows, joined by degenerate indices
      short indices[] =
              new short[2044];
      int pos = 0;
      for(int row = 0; row < 31; row++)
      {
        // The trailing repeat of the previous strip's last index and this leading repeat of the
        // new row's first index form zero-area triangles. These join the strips without drawing
        // anything. The two extra indices keep the count even, so triangle winding stays
        // consistent.
        if(row > 0)
          indices[pos++] = (short)(row * 32);
        int rowPos = pos;
        for(int col = 0; col < 32; col++)
        {
          indices[rowPos++] = (short)(row * 32 + col);
          indices[rowPos++] = (short)((row + 1) * 32 + col);
        }

        if(row < 30)
          indices[rowPos++] = (short)((row + 1) * 32 + 31);
        pos = rowPos;
      }
      indexCount = indices.length;
      indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
              .order(ByteOrder.nativeOrder()).asShortBuffer();
      indexBuffer.put(indices).position(0);
      this.initBuffers();
    } catch(Throwable throwable) {
      Log.w("GLIBOsPlane", throwable);
    }
  }


  /**
   * GL buffer creation is put off until this first call, which runs with a GL context. The
   * initialized flag is set even if initBuffers2 failed to get ids, so no retry happens and the
   * draw branch below is skipped.
   */
  @Override
  public void bindAttributes(int programId) {
    final boolean alreadyInitialized = initialized;
    if(!alreadyInitialized) {
      initBuffers2();
      initialized = true;
    }
    // The texture attribute is set up while no GL_ARRAY_BUFFER is bound. A client-side Buffer is
    // only read as memory in that state; with a bound buffer the pointer would be taken as an
    // offset into it.
    setupTexCoordAttrib(programId);
    // VBO path
    if (vertexBufferIds[0] > 0 && indexBufferIds[0] > 0) {
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
      setupPositionAttrib(programId);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);
      GLES20.glDrawElements(
              GLES20.GL_TRIANGLE_STRIP,
              indexCount,
              GLES20.GL_UNSIGNED_SHORT,
              0);
      // Unbinding afterwards stops later client-array draws from having their pointers read as
      // buffer offsets.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
  }

  public final void setupTexCoordAttrib(int programId) {
    int a_texCoords = GLES20.glGetAttribLocation(programId, "a_texCoords");
    GLRenderThread.checkGlError("glGetAttribLocation");
    // Enable generic attribute array.
    GLES20.glVertexAttribPointer(
            a_texCoords,
            2,
            GLES20.GL_FLOAT,
            false /*normalized*/,
            0 /*stride*/,
            texCoordBuffer);
    GLRenderThread.checkGlError("glVertexAttribPointer");
    GLES20.glEnableVertexAttribArray(a_texCoords);
    GLRenderThread.checkGlError("glEnableVertexAttribArray");
  }


  /**
   * Reads 4 floats per vertex from offset 0 of the currently bound GL_ARRAY_BUFFER with a 16-byte
   * stride. A buffer must be bound before this is called.
   */
  public final void setupPositionAttrib(int programId) {
    int a_position = GLES20.glGetAttribLocation(programId, "a_position");
    GLRenderThread.checkGlError("glGetAttribLocation");

    // Enable generic attribute array.
    GLES20.glVertexAttribPointer(
            a_position,
            4,
            GLES20.GL_FLOAT,
            false /*normalized*/,
            16 /*stride*/,
            0 /*buffer offset*/);  // offset into the bound VBO
    GLRenderThread.checkGlError("glVertexAttribPointer");
    GLES20.glEnableVertexAttribArray(a_position);
    GLRenderThread.checkGlError("glEnableVertexAttribArray");
  }


  /**
   * Uploads the inherited vertexBuffer and the index buffer once, with GL_STATIC_DRAW. This class
   * does not upload later changes to vertexBuffer again. Both targets are unbound at the end.
   */
  public final void initBuffers2() {
    GLES20.glGenBuffers(1, vertexBufferIds, 0);
    GLES20.glGenBuffers(1, indexBufferIds, 0);
    if (vertexBufferIds[0] <= 0 || indexBufferIds[0] <= 0) {
      Log.e("GLIBOsPlane", "Cannot bind VBOs");
    }
    else
    {
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
      GLES20.glBufferData(
              GLES20.GL_ARRAY_BUFFER,
              vertexBuffer.capacity() * Float.BYTES,
              vertexBuffer,
              GLES20.GL_STATIC_DRAW);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);
      GLES20.glBufferData(
              GLES20.GL_ELEMENT_ARRAY_BUFFER,
              indexBuffer.capacity() * Short.BYTES,
              indexBuffer,
              GLES20.GL_STATIC_DRAW);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
  }

  /**
   * Returns a new VboPlane on every call.
   */
  public static class VboPlaneFactory {
    public QuadRenderer create() { return new VboPlane(); }
  }
}
