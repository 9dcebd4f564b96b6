// Stands in for the scene-graph library's enum of which faces are culled, with the values used here.
package org.jagatoo.opengl.enums;

public enum FaceCullMode {
	NONE, BACK,
}
