// Stands in for the CAD application's 3D viewer appearance helper: makes the attribute objects from the values given.
package net.dirtt.icebox.ice3dviewer;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;

public class Ice3dAppearance {

	public static TransparencyAttributes getNewOrExistingTransparencyAttributes( float transparency ) {
		return new TransparencyAttributes( transparency );
	}

	public static ColoringAttributes getNewOrExistingColoringAttributes( Colorf color ) {
		return new ColoringAttributes( color, ColoringAttributes.FASTEST );
	}

	public static ColoringAttributes getNewOrExistingColoringAttributes( Colorf color, int shadeModel ) {
		return new ColoringAttributes( color, shadeModel );
	}

	public static PolygonAttributes getNewOrExistingPolygonAttributes( DrawMode drawMode, FaceCullMode faceCullMode ) {
		return new PolygonAttributes( drawMode, faceCullMode, 0f );
	}

	public static PolygonAttributes getNewOrExistingPolygonAttributes( DrawMode drawMode, FaceCullMode faceCullMode, float polygonOffset ) {
		return new PolygonAttributes( drawMode, faceCullMode, polygonOffset );
	}

	public static RenderingAttributes getNewOrExistingRenderingAttributes( boolean depthBufferEnabled, boolean depthBufferWriteEnabled, float alphaTestValue, TestFunction alphaTestFunction ) {
		return new RenderingAttributes( depthBufferEnabled, depthBufferWriteEnabled, alphaTestValue, alphaTestFunction );
	}

	public static TextureAttributes getNewOrExistingTextureAttributes( TextureMode textureMode ) {
		return new TextureAttributes( textureMode );
	}

	public static TextureUnit getNewOrExistingTextureUnit( Texture2D texture, TextureAttributes attributes ) {
		return new TextureUnit( texture, attributes );
	}
}
