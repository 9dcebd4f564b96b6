// Stands in for the scene-graph library's 2D texture: holds an image.
package org.xith3d.scenegraph;

import java.awt.image.BufferedImage;

public class Texture2D {

	private ImageComponent2D image;

	public Texture2D( BufferedImage image ) {
		this.image = new ImageComponent2D( image );
	}

	public ImageComponent2D getImage0() {
		return image;
	}
}
