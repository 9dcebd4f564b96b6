// Stands in for the CAD application's image writer: writes a PNG, making its folder.
package net.dalmedex.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageUtilities {

	private static Logger logger = Logger.getLogger( ImageUtilities.class );

	/** PNG is lossless, so the quality is not used. */
	public static void writeImage( File file, BufferedImage image, float quality, boolean overwrite ) {
		File folder = file.getAbsoluteFile().getParentFile();
		folder.mkdirs();
		try {
			ImageIO.write( image, "png", file );
		} catch( IOException e ) {
			logger.error( "Cannot write " + file, e );
		}
	}
}
