// Stands in for the CAD application's free grip point: a grip point at a location, tied to no attribute value.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

import javax.vecmath.Point3f;

public class FreeGripPoint extends AttributeGripPoint {

	private Point3f location;

	public FreeGripPoint( Point3f location ) {
		this.location = location;
	}
}
