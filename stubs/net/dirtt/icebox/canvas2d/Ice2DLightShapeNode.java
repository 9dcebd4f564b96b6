// Stands in for the CAD application's 2D shape node: keeps its layer, entity, shape, colours, fill, opacity and visibility.
package net.dirtt.icebox.canvas2d;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Shape;

public class Ice2DLightShapeNode extends Ice2DNode {

	private String layer;
	private IceEntity entity;
	private Shape shape;
	private Color borderColor;
	private Color fillColor;
	private boolean fill = false;
	private float fillOpacity = 1;
	private boolean visible = true;

	public Ice2DLightShapeNode( String layer, IceEntity entity, Shape shape, Color borderColor ) {
		this.layer = layer;
		this.entity = entity;
		this.shape = shape;
		this.borderColor = borderColor;
	}

	public String getLayer() {
		return layer;
	}

	public IceEntity getEntity() {
		return entity;
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape( Shape shape ) {
		this.shape = shape;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor( Color fillColor ) {
		this.fillColor = fillColor;
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill( boolean fill ) {
		this.fill = fill;
	}

	public float getFillOpacity() {
		return fillOpacity;
	}

	public void setFillOpacity( float fillOpacity ) {
		this.fillOpacity = fillOpacity;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible( boolean visible ) {
		this.visible = visible;
	}
}
