// Stands in for the CAD application's grip: keeps its owner, caption, location, anchor, attribute, flags and listeners, shows one node on the 2D canvas, and plays a drag.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DNode;
import net.dirtt.icelib.main.SolutionSetting;
import net.dirtt.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;

public class BasicAttributeGrip {

	private BasicAttributeGrippable grippable;
	private String caption;
	private Point3f location;
	private Point3f anchorLocation;
	private AttributeGripPoint chosenAttribute;
	private boolean freeGrip, snapToGrid, snapOrtho, selected;
	private Point3f[] extendRules;
	private SnapperCommunicator snapperCommunicator;
	private List<GripListener> listeners = new ArrayList<GripListener>();
	private Ice2DNode node = new Ice2DNode();

	public BasicAttributeGrip( BasicAttributeGrippable grippable ) {
		this.grippable = grippable;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	public Point3f getLocation() {
		return location;
	}

	public void setLocation( Point3f location ) {
		this.location = location;
	}

	public void setAnchorLocation( Point3f anchorLocation ) {
		this.anchorLocation = anchorLocation;
	}

	public void setChosenAttribute( AttributeGripPoint attribute ) {
		chosenAttribute = attribute;
	}

	public SortedSet<AttributeGripPoint> getAttributes() {
		SortedSet<AttributeGripPoint> set = new TreeSet<AttributeGripPoint>( new Comparator<AttributeGripPoint>() {
			public int compare( AttributeGripPoint a, AttributeGripPoint b ) {
				return Integer.compare( System.identityHashCode( a ), System.identityHashCode( b ) );
			}
		} );
		if( chosenAttribute != null ) {
			set.add( chosenAttribute );
		}
		return set;
	}

	public void setFreeGrip( boolean freeGrip ) {
		this.freeGrip = freeGrip;
	}

	public void setExtendRules( Point3f[] extendRules ) {
		this.extendRules = extendRules;
	}

	public void setSnapToGrid( boolean snapToGrid ) {
		this.snapToGrid = snapToGrid;
	}

	public void setSnapOrtho( boolean snapOrtho ) {
		this.snapOrtho = snapOrtho;
	}

	public void setUseNonEntitySnapper( SnapperCommunicator communicator ) {
		snapperCommunicator = communicator;
	}

	public void addListener( GripListener listener ) {
		listeners.add( listener );
	}

	/** Host-side: the user's drag to a point. Returns the snapper that the drag filled, or null. */
	public NonEntityPoint3fSnapper drag( Point3f point ) {
		setLocation( point );
		NonEntityPoint3fSnapper snapper = null;
		if( snapperCommunicator != null ) {
			snapper = new NonEntityPoint3fSnapper( point );
			snapperCommunicator.addSnapperRules( snapper, point );
		}
		for( GripListener listener: new ArrayList<GripListener>( listeners ) ) {
			listener.gripChanged( this, caption, point.toString() );
		}
		return snapper;
	}

	/** Host-side. */
	public Ice2DNode getNode() {
		return node;
	}

	public void draw2D( int listenerId, Ice2DContainer container, SolutionSetting settings ) {
		container.addNode( node );
	}

	public void cutFromTree2D() {
		node.removeFromContainer();
	}

	public void destroy2DAsset() {
		node.removeFromContainer();
	}

	public void destroy() {
		node.removeFromContainer();
	}

	/** Host-side. */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected( boolean selected ) {
		this.selected = selected;
	}
}
