// Stands in for the scene-graph library's texture attributes: keep the texture mode.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureMode;

public class TextureAttributes {

	private TextureMode textureMode;

	public TextureAttributes( TextureMode textureMode ) {
		this.textureMode = textureMode;
	}
}
