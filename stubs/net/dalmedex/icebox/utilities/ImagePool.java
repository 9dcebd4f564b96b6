// Stands in for the CAD application's image pool: reads image files into textures and keeps them per file.
package net.dalmedex.icebox.utilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.xith3d.scenegraph.Texture2D;

public class ImagePool {

	private static ImagePool pool = new ImagePool();

	private Map<File, Texture2D> textures = new HashMap<File, Texture2D>();

	public static ImagePool getImagePool() {
		return pool;
	}

	/** Null for a missing file. */
	public synchronized Texture2D getTexture( File file, boolean mipmap ) throws IOException {
		Texture2D texture = textures.get( file );
		if( texture == null && file.exists() ) {
			texture = new Texture2D( ImageIO.read( file ) );
			textures.put( file, texture );
		}
		return texture;
	}

	public Texture2D getTexture( BufferedImage image, boolean mipmap ) throws IOException {
		return new Texture2D( image );
	}

	public static void clearAll() {
		synchronized( pool ) {
			pool.textures.clear();
		}
	}
}
