// Stands in for the scene-graph library's texture image: holds a buffered image.
package org.xith3d.scenegraph;

import java.awt.image.BufferedImage;

public class ImageComponent2D {

	private BufferedImage image;

	public ImageComponent2D( BufferedImage image ) {
		this.image = image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}
}
