// Stands in for the scene-graph library's group node: keeps its children in order.
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

public class GroupNode extends Node {

	List<Node> children = new ArrayList<Node>();

	public void addChild( Node child ) {
		child.removeFromParentGroup();
		children.add( child );
		child.parent = this;
	}

	public Node getChild( int index ) {
		return children.get( index );
	}

	/** Host-side. */
	public int numChildren() {
		return children.size();
	}
}
