// Stands in for the CAD application's 3D helpers: polygon triangulation through earcut4j, shared shape clones and cube texture mapping.
package net.dirtt.utilities;

import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import earcut4j.Earcut;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class Utility3D {

	/** A planar polygon to 3 * (n - 2) triangle corners, in the polygon's own winding. */
	public static Point3d[] triangulateCoords( Point3d[] polygon ) {
		Vector3d normal = PolyhedronPlaneUtilities.calculatePolygonNormalUsingNewellsMethod( Arrays.asList( polygon ) );
		int drop = largestComponent( normal.x, normal.y, normal.z );
		double[] uv = new double[ polygon.length * 2 ];
		for( int i = 0; i < polygon.length; ++i ) {
			double[] c = { polygon[i].x, polygon[i].y, polygon[i].z };
			uv[ i * 2 ] = c[ ( drop + 1 ) % 3 ];
			uv[ i * 2 + 1 ] = c[ ( drop + 2 ) % 3 ];
		}
		double area = 0;
		for( int i = 0; i < polygon.length; ++i ) {
			int j = ( i + 1 ) % polygon.length;
			area += uv[ i * 2 ] * uv[ j * 2 + 1 ] - uv[ j * 2 ] * uv[ i * 2 + 1 ];
		}
		List<Integer> corners = Earcut.earcut( uv, null, 2 );
		Point3d[] result = new Point3d[ corners.size() ];
		for( int i = 0; i + 2 < corners.size(); i += 3 ) {
			int a = corners.get( i ), b = corners.get( i + 1 ), c = corners.get( i + 2 );
			double triangleArea = ( uv[ b * 2 ] - uv[ a * 2 ] ) * ( uv[ c * 2 + 1 ] - uv[ a * 2 + 1 ] ) - ( uv[ c * 2 ] - uv[ a * 2 ] ) * ( uv[ b * 2 + 1 ] - uv[ a * 2 + 1 ] );
			if( triangleArea * area < 0 ) {
				int swap = b;
				b = c;
				c = swap;
			}
			result[i] = new Point3d( polygon[a] );
			result[ i + 1 ] = new Point3d( polygon[b] );
			result[ i + 2 ] = new Point3d( polygon[c] );
		}
		return result;
	}

	/** A new group holding one new shape that shares the geometry and has its own copy of the appearance. */
	public static Group shareClone( Shape3D shape ) {
		Shape3D clone = new Shape3D( shape.getGeometry() );
		clone.setAppearance( shape.getAppearance() == null ? null : shape.getAppearance().copy() );
		Group group = new Group();
		group.addChild( clone );
		return group;
	}

	/** For each triangle, the two coordinates (after geomMatrix) across the largest component of its normal, carried by uvMatrix. */
	public static TexCoord2f[] getCorrectCubeMapping( Matrix4f geomMatrix, Matrix4f uvMatrix, Point3f[] points ) {
		TexCoord2f[] result = new TexCoord2f[ points.length ];
		for( int i = 0; i + 2 < points.length; i += 3 ) {
			Point3f[] triangle = new Point3f[3];
			for( int k = 0; k < 3; ++k ) {
				triangle[k] = new Point3f( points[ i + k ] );
				geomMatrix.transform( triangle[k] );
			}
			Vector3f e1 = new Vector3f( triangle[1] );
			e1.sub( triangle[0] );
			Vector3f e2 = new Vector3f( triangle[2] );
			e2.sub( triangle[0] );
			Vector3f normal = new Vector3f();
			normal.cross( e1, e2 );
			int drop = largestComponent( normal.x, normal.y, normal.z );
			for( int k = 0; k < 3; ++k ) {
				float[] c = { triangle[k].x, triangle[k].y, triangle[k].z };
				Point3f st = new Point3f( c[ ( drop + 1 ) % 3 ], c[ ( drop + 2 ) % 3 ], 0 );
				uvMatrix.transform( st );
				result[ i + k ] = new TexCoord2f( st.x, st.y );
			}
		}
		return result;
	}

	private static int largestComponent( double x, double y, double z ) {
		double ax = Math.abs( x ), ay = Math.abs( y ), az = Math.abs( z );
		if( ax >= ay && ax >= az ) {
			return 0;
		}
		return ay >= az ? 1 : 2;
	}
}
