// Stands in for the scene-graph library's colouring attributes: keep a colour and a shade model.
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

public class ColoringAttributes {

	public static final int FASTEST = 0;

	private Colorf color;
	private int shadeModel;

	public ColoringAttributes( Colorf color, int shadeModel ) {
		this.color = color;
		this.shadeModel = shadeModel;
	}

	public Colorf getColor() {
		return color;
	}
}
