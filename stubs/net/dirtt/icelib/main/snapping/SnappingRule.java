// Stands in for the CAD application's snapping rule: only its quality threshold constant is used here.
package net.dirtt.icelib.main.snapping;

public class SnappingRule {

	public static final float qualityTreshold = 1.0f;
}
