// Stands in for the scene-graph library's appearance: keeps each attribute and texture unit it is given.
package org.xith3d.scenegraph;

import java.util.HashMap;
import java.util.Map;

public class Appearance {

	private TransparencyAttributes transparencyAttributes;
	private ColoringAttributes coloringAttributes;
	private PolygonAttributes polygonAttributes;
	private RenderingAttributes renderingAttributes;
	private LineAttributes lineAttributes;
	private Map<Integer, TextureUnit> textureUnits = new HashMap<Integer, TextureUnit>();

	/** Host-side: a copy holding the same attributes and texture units. */
	public Appearance copy() {
		Appearance app = new Appearance();
		app.transparencyAttributes = transparencyAttributes;
		app.coloringAttributes = coloringAttributes;
		app.polygonAttributes = polygonAttributes;
		app.renderingAttributes = renderingAttributes;
		app.lineAttributes = lineAttributes;
		app.textureUnits.putAll( textureUnits );
		return app;
	}

	public void setTransparencyAttributes( TransparencyAttributes attributes ) {
		transparencyAttributes = attributes;
	}

	public ColoringAttributes getColoringAttributes() {
		return coloringAttributes;
	}

	public void setColoringAttributes( ColoringAttributes attributes ) {
		coloringAttributes = attributes;
	}

	public void setPolygonAttributes( PolygonAttributes attributes ) {
		polygonAttributes = attributes;
	}

	public void setRenderingAttributes( RenderingAttributes attributes ) {
		renderingAttributes = attributes;
	}

	public void setLineAttributes( LineAttributes attributes ) {
		lineAttributes = attributes;
	}

	public void setTextureUnit( int unit, TextureUnit textureUnit ) {
		textureUnits.put( unit, textureUnit );
	}

	public Texture2D getTexture( int unit ) {
		TextureUnit textureUnit = textureUnits.get( unit );
		return textureUnit == null ? null : textureUnit.getTexture();
	}
}
