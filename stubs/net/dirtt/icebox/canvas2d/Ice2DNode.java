// Stands in for the CAD application's 2D canvas node: knows the container that holds it.
package net.dirtt.icebox.canvas2d;

public class Ice2DNode {

	Ice2DContainer container;

	/** Host-side. */
	public void removeFromContainer() {
		if( container != null ) {
			container.removeNode( this );
			container = null;
		}
	}
}
