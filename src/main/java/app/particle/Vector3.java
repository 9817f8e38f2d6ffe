/*
 * Mutable 3D vector whose scale and add change it in place. Callers copy it with the copy
 * constructor first when the original must stay unchanged.
 */
package app.particle;

public class Vector3 {
	public float x;
	public float y;
	public float z;
	
	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public float length() {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	
	public void normalize() {
		float d = length();
		x /= d;
		y /= d;
		z /= d;
	}
	
	/**
	 * Scales each axis by its own factor: (2,3,4) scaled by (1,0,0.5) gives (2,0,2).
	 */
	public void scale(float x, float y, float z) {
		this.x *= x;
		this.y *= y;
		this.z *= z;
	}

	public void scale(float s) {
		this.x *= s;
		this.y *= s;
		this.z *= s;
	}

	public Vector3(Vector3 another) {
		x = another.x;
		y = another.y;
		z = another.z;
	}
	
	public void add(Vector3 another) {
		x += another.x;
		y += another.y;
		z += another.z;
	}
}
