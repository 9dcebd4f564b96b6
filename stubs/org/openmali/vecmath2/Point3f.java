// Stands in for the scene-graph library's float point.
package org.openmali.vecmath2;

public class Point3f {

	private float x, y, z;

	public Point3f() {
	}

	public Point3f( float x, float y, float z ) {
		set( x, y, z );
	}

	public void set( float x, float y, float z ) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}
}
