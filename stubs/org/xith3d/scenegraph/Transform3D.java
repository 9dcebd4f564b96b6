// Stands in for the scene-graph library's transform: holds a matrix.
package org.xith3d.scenegraph;

import javax.vecmath.Matrix4d;

public class Transform3D {

	private Matrix4d matrix = new Matrix4d();

	public Transform3D() {
		matrix.setIdentity();
	}

	public Transform3D( Matrix4d matrix ) {
		this.matrix.set( matrix );
	}

	public void setIdentity() {
		matrix.setIdentity();
	}

	public void mul( Transform3D other ) {
		matrix.mul( other.matrix );
	}

	public void invert() {
		matrix.invert();
	}

	/** Host-side. */
	public void get( Matrix4d out ) {
		out.set( matrix );
	}
}
