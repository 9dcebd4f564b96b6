// Stands in for the CAD application's Type object: it has an id.
package net.dirtt.icelib.main;

public class TypeObject {

	private String id;

	public TypeObject( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
