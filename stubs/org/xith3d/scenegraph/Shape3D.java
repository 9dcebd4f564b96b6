// Stands in for the scene-graph library's shape: keeps its geometry and appearance.
package org.xith3d.scenegraph;

public class Shape3D extends Node {

	private Geometry geometry;
	private Appearance appearance;

	public Shape3D( Geometry geometry ) {
		this.geometry = geometry;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	/** Host-side: the baker stand-in swaps in its indexed geometry. */
	public void setGeometry( Geometry geometry ) {
		this.geometry = geometry;
	}

	public Appearance getAppearance() {
		return appearance;
	}

	public void setAppearance( Appearance appearance ) {
		this.appearance = appearance;
	}
}
