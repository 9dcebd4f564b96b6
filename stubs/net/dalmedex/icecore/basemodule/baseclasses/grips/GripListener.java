// Stands in for the CAD application's grip listener: told when a grip is dragged.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

public interface GripListener {

	boolean gripChanged( BasicAttributeGrip grip, String attKey, String newAttributeValue );
}
