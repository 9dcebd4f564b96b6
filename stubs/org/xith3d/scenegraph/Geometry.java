// Stands in for the scene-graph library's geometry: keeps its vertex coordinates (3 per vertex) and, per texture unit, its texture coordinates (2 per vertex).
package org.xith3d.scenegraph;

import java.util.HashMap;
import java.util.Map;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.TexCoord2f;

public class Geometry {

	private float[] coords;
	private Map<Integer, float[]> texCoords = new HashMap<Integer, float[]>();

	public Geometry( int vertexCount ) {
		coords = new float[ vertexCount * 3 ];
	}

	/** Host-side. */
	public int getVertexCount() {
		return coords.length / 3;
	}

	public void setCoordinates( int start, float[] values ) {
		System.arraycopy( values, 0, coords, start * 3, values.length );
	}

	public void setCoordinates( int start, Point3f[] points ) {
		for( int i = 0; i < points.length; ++i ) {
			coords[ ( start + i ) * 3 ] = points[i].getX();
			coords[ ( start + i ) * 3 + 1 ] = points[i].getY();
			coords[ ( start + i ) * 3 + 2 ] = points[i].getZ();
		}
	}

	public void getCoordinate( int index, Point3f out ) {
		out.set( coords[ index * 3 ], coords[ index * 3 + 1 ], coords[ index * 3 + 2 ] );
	}

	/** Only pairs (size 2) are kept here. */
	public void setTextureCoordinates( int unit, int start, int size, float[] values ) {
		float[] unitCoords = texCoords.get( unit );
		if( unitCoords == null ) {
			unitCoords = new float[ getVertexCount() * 2 ];
			texCoords.put( unit, unitCoords );
		}
		System.arraycopy( values, 0, unitCoords, start * 2, Math.min( values.length, unitCoords.length - start * 2 ) );
	}

	/** Host-side: null when the unit has none. */
	public float[] getTextureCoordinates( int unit ) {
		return texCoords.get( unit );
	}

	public void getTextureCoordinate( int unit, int index, TexCoord2f out ) {
		float[] unitCoords = texCoords.get( unit );
		out.set( unitCoords[ index * 2 ], unitCoords[ index * 2 + 1 ] );
	}
}
