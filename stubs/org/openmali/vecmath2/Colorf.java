// Stands in for the scene-graph library's float colour: red, green and blue from 0 to 1.
package org.openmali.vecmath2;

public class Colorf {

	public static final Colorf YELLOW = new Colorf( 1f, 1f, 0f );

	private float red, green, blue;

	public Colorf( float red, float green, float blue ) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}
}
