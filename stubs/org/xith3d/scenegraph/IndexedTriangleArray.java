// Stands in for the scene-graph library's indexed triangle geometry: keeps its index beside its vertices.
package org.xith3d.scenegraph;

public class IndexedTriangleArray extends Geometry {

	private int[] index;

	public IndexedTriangleArray( int vertexCount, int indexCount ) {
		super( vertexCount );
		index = new int[ indexCount ];
	}

	/** Host-side. */
	public void setIndex( int[] index ) {
		this.index = index;
	}

	public int[] getIndex() {
		return index;
	}
}
