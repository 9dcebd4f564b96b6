// Stands in for the CAD application's outline of lines and arcs: keeps its corners, with an arc centre where an arc reaches the corner, and tessellates the arcs.
package com.dalmedex.system.surfacetokens.mixedpolygons;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class MixedPolygon {

	private static final double MAX_ARC_STEP = Math.toRadians( 15 );

	private List<Point3d> corners = new ArrayList<Point3d>();
	private List<Point3d> arcCentres = new ArrayList<Point3d>();

	/** Host-side: a corner reached by a straight line. */
	public void addPoint( Point3d point ) {
		corners.add( point );
		arcCentres.add( null );
	}

	/** Host-side: a corner reached by an arc about centre, the shorter way round. */
	public void addArc( Point3d centre, Point3d end ) {
		corners.add( end );
		arcCentres.add( centre );
	}

	/** New points, each arc cut into pieces of at most 15 degrees, every point once, the first not repeated at the end. */
	public ArrayList<Point3d> getTessellatedPoints() {
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		for( int i = 0; i < corners.size(); ++i ) {
			Point3d centre = arcCentres.get( i );
			if( centre != null && !points.isEmpty() ) {
				Point3d start = points.get( points.size() - 1 );
				Point3d end = corners.get( i );
				double radius = Math.hypot( start.x - centre.x, start.y - centre.y );
				double startAngle = Math.atan2( start.y - centre.y, start.x - centre.x );
				double sweep = Math.atan2( end.y - centre.y, end.x - centre.x ) - startAngle;
				if( sweep > Math.PI ) {
					sweep -= 2 * Math.PI;
				}
				else if( sweep <= -Math.PI ) {
					sweep += 2 * Math.PI;
				}
				int pieces = (int) Math.ceil( Math.abs( sweep ) / MAX_ARC_STEP - 1e-9 );
				for( int k = 1; k < pieces; ++k ) {
					double angle = startAngle + sweep * k / pieces;
					add( points, new Point3d( centre.x + radius * Math.cos( angle ), centre.y + radius * Math.sin( angle ), 0 ) );
				}
			}
			add( points, new Point3d( corners.get( i ).x, corners.get( i ).y, 0 ) );
		}
		if( points.size() > 1 && points.get( 0 ).epsilonEquals( points.get( points.size() - 1 ), 1e-9 ) ) {
			points.remove( points.size() - 1 );
		}
		return points;
	}

	private static void add( List<Point3d> points, Point3d p ) {
		if( points.isEmpty() || !points.get( points.size() - 1 ).epsilonEquals( p, 1e-9 ) ) {
			points.add( p );
		}
	}
}
