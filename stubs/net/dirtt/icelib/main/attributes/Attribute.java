// Stands in for the CAD application's entity attribute: a string value.
package net.dirtt.icelib.main.attributes;

public class Attribute {

	private String value;

	public Attribute( String value ) {
		this.value = value;
	}

	public String getValueAsString() {
		return value;
	}
}
