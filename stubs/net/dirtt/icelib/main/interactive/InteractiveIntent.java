// Stands in for the CAD application's draw-tool intent, the base of the polyline intent.
package net.dirtt.icelib.main.interactive;

public class InteractiveIntent {
}
