// Stands in for the scene-graph library's texture unit: a texture and its attributes.
package org.xith3d.scenegraph;

public class TextureUnit {

	private Texture2D texture;
	private TextureAttributes attributes;

	public TextureUnit( Texture2D texture, TextureAttributes attributes ) {
		this.texture = texture;
		this.attributes = attributes;
	}

	public Texture2D getTexture() {
		return texture;
	}
}
