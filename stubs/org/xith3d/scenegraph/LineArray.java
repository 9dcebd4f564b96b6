// Stands in for the scene-graph library's Line list geometry.
package org.xith3d.scenegraph;

public class LineArray extends Geometry {

	public LineArray( int vertexCount ) {
		super( vertexCount );
	}
}
