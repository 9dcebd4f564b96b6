// Stands in for the CAD application's Option object: it has an id.
package net.dirtt.icelib.main;

public class OptionObject {

	private String id;

	public OptionObject( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
