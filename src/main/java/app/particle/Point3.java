/*
 * Mutable 3D point. translate moves it in place, either by three separate offsets or by a Vector3,
 * and the copy constructor duplicates another point's coordinates.
 */
package app.particle;

public class Point3 {
	public float x;
	public float y;
	public float z;
	
	public Point3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void translate(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}
	
	public void translate(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public Point3(Point3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}
}
