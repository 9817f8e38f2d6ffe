/*
 * Describes an indexed collection of QuadRenderer shapes that can be added, counted and fetched by
 * position.
 */
package app.gl.render;

public interface ShapeCollection {

  public void addShape(final QuadRenderer shape);

  public int shapeCount();
  public QuadRenderer shapeAt(int index);
}
