// Stands in for the scene-graph library's enum of how a texture unit combines with the colour below it, with the values used here.
package org.jagatoo.opengl.enums;

public enum TextureMode {
	MODULATE,
}
