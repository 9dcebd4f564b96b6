// Stands in for the CAD application's plane helpers: a polygon's unit normal by Newell's method.
package com.dalmedex.polyhedron.utils;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class PolyhedronPlaneUtilities {

	public static Vector3d calculatePolygonNormalUsingNewellsMethod( List<Point3d> points ) {
		Vector3d normal = new Vector3d();
		for( int i = 0; i < points.size(); ++i ) {
			Point3d p = points.get( i );
			Point3d q = points.get( ( i + 1 ) % points.size() );
			normal.x += ( p.y - q.y ) * ( p.z + q.z );
			normal.y += ( p.z - q.z ) * ( p.x + q.x );
			normal.z += ( p.x - q.x ) * ( p.y + q.y );
		}
		if( normal.length() > 0 ) {
			normal.normalize();
		}
		return normal;
	}
}
