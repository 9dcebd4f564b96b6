// Stands in for the scene-graph library's node: knows its parent group.
package org.xith3d.scenegraph;

public class Node {

	GroupNode parent;

	public GroupNode getParent() {
		return parent;
	}

	public void removeFromParentGroup() {
		if( parent != null ) {
			parent.children.remove( this );
			parent = null;
		}
	}
}
