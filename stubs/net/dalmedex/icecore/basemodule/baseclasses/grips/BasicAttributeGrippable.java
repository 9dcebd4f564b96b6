// Stands in for the CAD application's marker of an entity that owns grips.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

public interface BasicAttributeGrippable {
}
