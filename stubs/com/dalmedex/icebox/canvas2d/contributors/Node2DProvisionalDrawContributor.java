// Stands in for the CAD application's 2D draw contributor: keeps the container and the one node it contributes.
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DNode;
import net.dirtt.icelib.main.SolutionSetting;

public class Node2DProvisionalDrawContributor<T extends Ice2DNode> {

	private Ice2DContainer container;
	private T contribution;
	private boolean created = false;

	/** Host-side: the first draw creates the contribution, later ones update it. */
	public void draw( int listenerID, IceEntity entity, Ice2DContainer container, SolutionSetting settings ) {
		if( !created ) {
			created = true;
			createContribution( listenerID, entity, container, settings );
		}
		else {
			updateContributionCommon( listenerID, entity, container, settings );
		}
	}

	protected void createContribution( int listenerID, IceEntity entity, Ice2DContainer container, SolutionSetting settings ) {
		this.container = container;
	}

	protected void updateContributionCommon( int listenerID, IceEntity entity, Ice2DContainer container, SolutionSetting settings ) {
		this.container = container;
	}

	public T getContribution() {
		return contribution;
	}

	public void setContribution( T node ) {
		contribution = node;
		container.addNode( node );
	}

	public void withdraw( IceEntity entity ) {
		if( contribution != null ) {
			contribution.removeFromContainer();
			contribution = null;
		}
	}
}
