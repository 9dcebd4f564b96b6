// Stands in for the scene-graph library's enum of a depth or alpha test function, with the values used here.
package org.jagatoo.opengl.enums;

public enum TestFunction {
	ALWAYS,
}
