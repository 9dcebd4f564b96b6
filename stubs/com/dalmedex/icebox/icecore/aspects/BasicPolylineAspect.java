// Stands in for the CAD application's polyline aspect: keeps the local points, the side the entity lies on and whether the loop is closed.
package com.dalmedex.icebox.icecore.aspects;

import java.util.ArrayList;

import javax.vecmath.Point3d;

public class BasicPolylineAspect implements IcePolylineAspect {

	public static enum SideOfLine {
		LEFT_SIDE,
		RIGHT_SIDE,
	}

	private ArrayList<Point3d> points = new ArrayList<Point3d>();
	private SideOfLine sideOfLine = SideOfLine.RIGHT_SIDE;
	private boolean closedLoop = false;

	public ArrayList<Point3d> getPolylinePoints() {
		return points;
	}

	public void setPolylinePoints( ArrayList<Point3d> points ) {
		this.points = points;
	}

	public SideOfLine getSideOfLine() {
		return sideOfLine;
	}

	/** Host-side. */
	public void setSideOfLine( SideOfLine sideOfLine ) {
		this.sideOfLine = sideOfLine;
	}

	public boolean isClosedLoop() {
		return closedLoop;
	}

	/** Host-side. */
	public void setClosedLoop( boolean closedLoop ) {
		this.closedLoop = closedLoop;
	}
}
