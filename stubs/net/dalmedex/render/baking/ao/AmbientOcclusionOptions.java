// Stands in for the CAD application's ambient occlusion baking options: keeps its ghost floors and settings.
package net.dalmedex.render.baking.ao;

import java.util.ArrayList;
import java.util.List;

public class AmbientOcclusionOptions {

	public static enum PlaneOrientation {
		XY_PLANE,
		XZ_PLANE,
	}

	private List<Object[]> ghostFloors = new ArrayList<Object[]>();
	private double shadingDistance;
	private boolean overrideTextureSize;
	private int overridingTextureSize;

	public void clearGhostFloors() {
		ghostFloors.clear();
	}

	public void addGhostFloor( PlaneOrientation orientation, double distance ) {
		ghostFloors.add( new Object[] { orientation, distance } );
	}

	public void setShadingDistance( double shadingDistance ) {
		this.shadingDistance = shadingDistance;
	}

	public void setOverrideTextureSize( boolean overrideTextureSize ) {
		this.overrideTextureSize = overrideTextureSize;
	}

	public int getOverridingTextureSize() {
		return overridingTextureSize;
	}

	public void setOverridingTextureSize( int overridingTextureSize ) {
		this.overridingTextureSize = overridingTextureSize;
	}
}
