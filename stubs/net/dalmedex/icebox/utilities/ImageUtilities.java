// Stands in for the CAD application's image helpers: gives a small grey noise image.
package net.dalmedex.icebox.utilities;

import java.awt.image.BufferedImage;
import java.util.Random;

public class ImageUtilities {

	public static BufferedImage getNoiseImage() {
		BufferedImage image = new BufferedImage( 32, 32, BufferedImage.TYPE_INT_RGB );
		Random random = new Random();
		for( int y = 0; y < image.getHeight(); ++y ) {
			for( int x = 0; x < image.getWidth(); ++x ) {
				int grey = 160 + random.nextInt( 64 );
				image.setRGB( x, y, grey << 16 | grey << 8 | grey );
			}
		}
		return image;
	}
}
