// Stands in for the application's transform group over the scene graph: keeps a Java 3D transform as the scene graph's transform.
package net.dalmedex.xith;

import javax.vecmath.Matrix4d;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Transform3D;

public class TransformGroup extends Group {

	private Transform3D transform;

	public TransformGroup( javax.media.j3d.Transform3D transform ) {
		Matrix4d matrix = new Matrix4d();
		transform.get( matrix );
		this.transform = new Transform3D( matrix );
	}

	public Transform3D getTransform() {
		return transform;
	}
}
