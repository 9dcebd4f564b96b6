// Stands in for the CAD application's marker of an entity that offers lines to snap orthogonally to.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

public interface OrthoSnappable {
}
