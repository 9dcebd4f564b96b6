// Stands in for the CAD application's 2D drawing aspect: keeps the entity's contributors and lets each draw.
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.contributors.Node2DProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icelib.main.SolutionSetting;

public class IceDraw2DProvisoryAspect {

	private List<Node2DProvisionalDrawContributor<?>> contributors = new ArrayList<Node2DProvisionalDrawContributor<?>>();

	public void addContributor( Node2DProvisionalDrawContributor<?> contributor ) {
		contributors.add( contributor );
	}

	/** Host-side. */
	public void draw( int listenerID, IceEntity entity, Ice2DContainer container, SolutionSetting settings ) {
		for( Node2DProvisionalDrawContributor<?> contributor: contributors ) {
			contributor.draw( listenerID, entity, container, settings );
		}
	}
}
