// Stands in for the scene-graph library's texture coordinate (s, t).
package org.openmali.vecmath2;

public class TexCoord2f {

	private float s, t;

	public TexCoord2f() {
	}

	public TexCoord2f( float s, float t ) {
		set( s, t );
	}

	public void set( float s, float t ) {
		this.s = s;
		this.t = t;
	}

	public float s() {
		return s;
	}

	public float t() {
		return t;
	}

	public float getS() {
		return s;
	}

	public float getT() {
		return t;
	}
}
