// Stands in for the scene-graph library's transparency attributes: keep the transparency.
package org.xith3d.scenegraph;

public class TransparencyAttributes {

	private float transparency;

	public TransparencyAttributes( float transparency ) {
		this.transparency = transparency;
	}
}
