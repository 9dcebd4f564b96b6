// Stands in for the scene-graph library's line attributes: keep width, pattern and antialiasing.
package org.xith3d.scenegraph;

public class LineAttributes {

	public static final int PATTERN_SOLID = 0;

	private float width;
	private int pattern;
	private boolean antialiasing;

	public LineAttributes( float width, int pattern, boolean antialiasing ) {
		this.width = width;
		this.pattern = pattern;
		this.antialiasing = antialiasing;
	}
}
