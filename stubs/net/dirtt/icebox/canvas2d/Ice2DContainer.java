// Stands in for the CAD application's 2D canvas container: keeps its nodes in order.
package net.dirtt.icebox.canvas2d;

import java.util.ArrayList;
import java.util.List;

public class Ice2DContainer {

	private List<Ice2DNode> nodes = new ArrayList<Ice2DNode>();

	/** Host-side. */
	public void addNode( Ice2DNode node ) {
		node.removeFromContainer();
		nodes.add( node );
		node.container = this;
	}

	void removeNode( Ice2DNode node ) {
		nodes.remove( node );
	}

	/** Host-side. */
	public List<Ice2DNode> getNodes() {
		return nodes;
	}
}
