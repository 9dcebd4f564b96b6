/*
 * Draws a moulding on a 2D canvas as a filled, outlined polygon made from the moulding's 2D
 * points, with their z values dropped. Creation and update both run the parent's step first and
 * then the same build method; creation then gives the resulting node back to the moulding. The
 * node is made once and only reshaped on later updates, while a null or empty point list calls
 * withdraw instead.
 */
package com.dalmedex.wallswindowsdoors.moulding;

import com.dalmedex.icebox.canvas2d.contributors.Node2DProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Point3d;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DLightShapeNode;
import net.dirtt.icelib.main.SolutionSetting;

import org.apache.batik.ext.awt.geom.Polygon2D;

public class MouldingDraw2DContributor extends Node2DProvisionalDrawContributor<Ice2DLightShapeNode>
{
	@Override
	protected void createContribution(int listenerID, IceEntity entity, Ice2DContainer container, SolutionSetting currentSolutionSettings)
	{
		/* must call first */
		super.createContribution(listenerID, entity, container, currentSolutionSettings);
		
		createOrUpdateContribution(entity);
		
		/* update moulding with 2d node */
		((Moulding) entity).setIce2DNode(this.getContribution());
	}
	
	protected void createOrUpdateContribution(IceEntity entity) 
	{
		// get moulding shape
		Moulding moulding = ((Moulding) entity);
		List<Point3d> mouldingShape = moulding.get2dPoints();

		// A null or empty point list never yields a zero-vertex polygon; it goes to withdraw
		// instead.
		if (mouldingShape != null && !mouldingShape.isEmpty()) {
			// check for existing 2d node
			Ice2DLightShapeNode shapeNode = this.getContribution();

			// populate polygon
			float[] xPoints = new float[mouldingShape.size()];
			float[] yPoints = new float[mouldingShape.size()];
			for (int i = 0; i < mouldingShape.size(); i++) {
				Point3d p = mouldingShape.get(i);

				xPoints[i] = (float) p.getX();
				yPoints[i] = (float) p.getY();
			}
			// There is one vertex per point, in list order; for example, four points give a
			// four-sided outline.
			Polygon2D polygon = new Polygon2D(xPoints, yPoints, xPoints.length);

			Color borderColor = new Color(98, 95, 88);
			Color fillColor = new Color(140, 137, 126);

			// Fill opacity and colours are applied only when the node is first made, so later
			// updates replace only the shape.
			if (shapeNode == null) {
				shapeNode = new Ice2DLightShapeNode(moulding.getLayerName(), moulding, polygon, borderColor);
				this.setContribution(shapeNode);

				shapeNode.setFillOpacity(0.5f);
				shapeNode.setFill(true);
				shapeNode.setFillColor(fillColor);

			} else {
				shapeNode.setShape(polygon);
			}

			// The node is shown again after each successful build.
			setVisible(true);

		} else {
			withdraw(entity);
		}

	}

	@Override
	protected void updateContributionCommon(int listenerID, IceEntity entity, Ice2DContainer container, SolutionSetting currentSolutionSettings)
	{
		/* must call first */
		super.updateContributionCommon(listenerID, entity, container, currentSolutionSettings);

		createOrUpdateContribution(entity);
	}

	/**
	 * This does nothing while no node exists yet.
	 */
	public void setVisible(boolean visible)
	{
		Ice2DLightShapeNode con = this.getContribution();
		if (con != null) {
			con.setVisible(visible);
		}
	}
}
