// Stands in for the CAD application's vector conversions: Java 3D points to the scene graph's float points.
package net.dalmedex.vecmath;

import java.util.List;

import javax.vecmath.Point3d;

import org.openmali.vecmath2.Point3f;

public class MathLibraryConversions {

	public static Point3f[] toXithListPoint3f( List<Point3d> points ) {
		Point3f[] result = new Point3f[ points.size() ];
		for( int i = 0; i < result.length; ++i ) {
			Point3d p = points.get( i );
			result[i] = new Point3f( (float) p.x, (float) p.y, (float) p.z );
		}
		return result;
	}
}
