// Stands in for the CAD application's marker of an entity that a draw tool places.
package net.dirtt.icelib.main.interactive;

public interface InteractiveIntentClient {
}
