// Stands in for the scene-graph library's enum of how polygons are drawn, with the values used here.
package org.jagatoo.opengl.enums;

public enum DrawMode {
	LINE, FILL,
}
