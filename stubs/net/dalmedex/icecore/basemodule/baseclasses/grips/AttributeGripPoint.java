// Stands in for the CAD application's grip point: the attribute that a grip edits, with its colour.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.awt.Color;

public class AttributeGripPoint {

	public static final Color COLOR = new Color( 0, 160, 255 );

	private Color overrideColor;

	public void setOverrideColor( Color color ) {
		overrideColor = color;
	}
}
