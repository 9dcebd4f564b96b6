// Stands in for the scene-graph library's rendering attributes: keep the depth flags and the alpha test.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TestFunction;

public class RenderingAttributes {

	private boolean depthBufferEnabled;
	private boolean depthBufferWriteEnabled;
	private float alphaTestValue;
	private TestFunction alphaTestFunction;

	public RenderingAttributes( boolean depthBufferEnabled, boolean depthBufferWriteEnabled, float alphaTestValue, TestFunction alphaTestFunction ) {
		this.depthBufferEnabled = depthBufferEnabled;
		this.depthBufferWriteEnabled = depthBufferWriteEnabled;
		this.alphaTestValue = alphaTestValue;
		this.alphaTestFunction = alphaTestFunction;
	}
}
