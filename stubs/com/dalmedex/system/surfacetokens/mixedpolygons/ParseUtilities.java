// Stands in for the CAD application's outline parser: fills a MixedPolygon from "x,y" points and "a" arcs separated by ";".
package com.dalmedex.system.surfacetokens.mixedpolygons;

import javax.vecmath.Point3d;

public class ParseUtilities {

	/**
	 * "x,y" is a point reached by a straight line. "a" starts an arc from the last point and takes
	 * two more items: a centre "cx,cy" or a radius "r" (centre to the left of the chord when
	 * positive, to the right when negative), then the end point. The offset is added to every
	 * point; the two ints are not used here.
	 */
	public static void parseMixedPolygonString( String text, MixedPolygon polygon, Point3d offset, int unused1, int unused2 ) {
		String[] items = text.split( ";" );
		Point3d last = null;
		for( int i = 0; i < items.length; ++i ) {
			String item = items[i].trim();
			if( item.isEmpty() ) {
				continue;
			}
			if( item.equals( "a" ) ) {
				String centreItem = items[ i + 1 ].trim();
				Point3d end = parsePoint( items[ i + 2 ], offset );
				i += 2;
				Point3d centre;
				if( centreItem.contains( "," ) ) {
					centre = parsePoint( centreItem, offset );
				}
				else {
					double radius = Double.parseDouble( centreItem );
					double dx = end.x - last.x, dy = end.y - last.y;
					double chord = Math.hypot( dx, dy );
					double h = Math.sqrt( Math.max( 0, radius * radius - chord * chord / 4 ) ) * Math.signum( radius );
					centre = new Point3d( ( last.x + end.x ) / 2 - dy / chord * h, ( last.y + end.y ) / 2 + dx / chord * h, offset.z );
				}
				polygon.addArc( centre, end );
				last = end;
			}
			else {
				last = parsePoint( item, offset );
				polygon.addPoint( last );
			}
		}
	}

	private static Point3d parsePoint( String item, Point3d offset ) {
		String[] xy = item.trim().split( "," );
		return new Point3d( Double.parseDouble( xy[0] ) + offset.x, Double.parseDouble( xy[1] ) + offset.y, offset.z );
	}
}
