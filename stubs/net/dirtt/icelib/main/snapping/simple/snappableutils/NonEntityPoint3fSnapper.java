// Stands in for the CAD application's snapper to points and lines that are not entities: keeps the rules it is given; with no walls here it moves no point.
package net.dirtt.icelib.main.snapping.simple.snappableutils;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

public class NonEntityPoint3fSnapper {

	/** One rule: the kind ("point-to-line" or "point-to-point"), the snap id, the point and the distance. */
	public static class Rule {
		public final String kind;
		public final String snapId;
		public final Point3f point;
		public final float distance;

		Rule( String kind, String snapId, Point3f point, float distance ) {
			this.kind = kind;
			this.snapId = snapId;
			this.point = point;
			this.distance = distance;
		}
	}

	private Point3f point;
	private List<Rule> rules = new ArrayList<Rule>();

	public NonEntityPoint3fSnapper( Point3f point ) {
		this.point = point;
	}

	public void addPointToLineSnapRule( String snapId, Point3f point, float distance, boolean a, boolean b ) {
		rules.add( new Rule( "point-to-line", snapId, point, distance ) );
	}

	public void addPointToPointSnapRule( String snapId, Point3f point, float distance, boolean a, boolean b ) {
		rules.add( new Rule( "point-to-point", snapId, point, distance ) );
	}

	/** Host-side. */
	public List<Rule> getRules() {
		return rules;
	}
}
