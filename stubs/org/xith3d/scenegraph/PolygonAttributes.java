// Stands in for the scene-graph library's polygon attributes: keep the draw mode, face culling and offset.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;

public class PolygonAttributes {

	public static final DrawMode POLYGON_LINE = DrawMode.LINE;

	private DrawMode drawMode;
	private FaceCullMode faceCullMode;
	private float polygonOffset;

	public PolygonAttributes( DrawMode drawMode, FaceCullMode faceCullMode, float polygonOffset ) {
		this.drawMode = drawMode;
		this.faceCullMode = faceCullMode;
		this.polygonOffset = polygonOffset;
	}
}
