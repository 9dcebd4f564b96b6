// Stands in for the CAD application's insertion modes, with the one the entity names.
package net.dirtt.icelib.main;

public enum DrawMode {
	DRAW,
}
