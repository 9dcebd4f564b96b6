// Stands in for the CAD application's math helpers: frame matrices and the meeting point of two lines in the XY plane.
package net.dirtt.utilities;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class MathUtilities {

	public static enum LineIntersectionType {
		NO_INTERSECTION,
		INTERSECT_INFINITE,
		INTERSECT_SEGMENT,
		INTERSECT_FIRST,
		INTERSECT_SECOND,
		INTERSECT_SEGMENT_BEFORE,
		INTERSECT_SEGMENT_AFTER,
	}

	private static final double EPSILON = 1e-9;

	/** Columns are the three axes and the translation is the origin: carries a point given in that frame into the caller's space. */
	public static Matrix4d getMatrixToNewSpace( Point3d origin, Vector3d x, Vector3d y, Vector3d z ) {
		Matrix4d mat = new Matrix4d();
		mat.setIdentity();
		mat.setColumn( 0, x.x, x.y, x.z, 0 );
		mat.setColumn( 1, y.x, y.y, y.z, 0 );
		mat.setColumn( 2, z.x, z.y, z.z, 0 );
		mat.setColumn( 3, origin.x, origin.y, origin.z, 1 );
		return mat;
	}

	/** Meets the infinite lines a0-a1 and b0-b1 in the XY plane; the point goes into out, and the result tells where it lies. */
	public static LineIntersectionType lineIntersectsLine( Point3d a0, Point3d a1, Point3d b0, Point3d b1, Point3d out ) {
		double ax = a1.x - a0.x, ay = a1.y - a0.y;
		double bx = b1.x - b0.x, by = b1.y - b0.y;
		double cx = b0.x - a0.x, cy = b0.y - a0.y;
		double denom = ax * by - ay * bx;
		double scale = Math.max( 1, Math.sqrt( ( ax * ax + ay * ay ) * ( bx * bx + by * by ) ) );
		if( Math.abs( denom ) <= EPSILON * scale ) {
			double lengthA = Math.max( Math.sqrt( ax * ax + ay * ay ), EPSILON );
			if( Math.abs( cx * ay - cy * ax ) / lengthA <= 1e-7 ) {
				return LineIntersectionType.INTERSECT_INFINITE;
			}
			return LineIntersectionType.NO_INTERSECTION;
		}
		double t = ( cx * by - cy * bx ) / denom;
		double s = ( cx * ay - cy * ax ) / denom;
		out.set( a0.x + t * ax, a0.y + t * ay, a0.z + t * ( a1.z - a0.z ) );
		boolean onFirst = t >= -EPSILON && t <= 1 + EPSILON;
		boolean onSecond = s >= -EPSILON && s <= 1 + EPSILON;
		if( onFirst && onSecond ) {
			return LineIntersectionType.INTERSECT_SEGMENT;
		}
		if( onFirst ) {
			return LineIntersectionType.INTERSECT_FIRST;
		}
		if( onSecond ) {
			return LineIntersectionType.INTERSECT_SECOND;
		}
		return t < 0 ? LineIntersectionType.INTERSECT_SEGMENT_BEFORE : LineIntersectionType.INTERSECT_SEGMENT_AFTER;
	}
}
