// Stands in for the scene-graph library's Triangle list geometry.
package org.xith3d.scenegraph;

public class TriangleArray extends Geometry {

	public TriangleArray( int vertexCount ) {
		super( vertexCount );
	}
}
