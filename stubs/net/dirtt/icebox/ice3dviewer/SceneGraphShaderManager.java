// Stands in for the CAD application's shader manager: gives a small plain white texture.
package net.dirtt.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.xith3d.scenegraph.Texture2D;

public class SceneGraphShaderManager {

	public static Texture2D getPlainWhiteTexture() {
		BufferedImage image = new BufferedImage( 4, 4, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = image.createGraphics();
		g.setColor( Color.WHITE );
		g.fillRect( 0, 0, 4, 4 );
		g.dispose();
		return new Texture2D( image );
	}
}
