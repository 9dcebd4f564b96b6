// Stands in for the CAD application's snapping grip; the keeping is done by its base.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

public class ParametricSnappableGrip extends BasicAttributeGrip {

	public ParametricSnappableGrip( BasicAttributeGrippable grippable ) {
		super( grippable );
	}
}
