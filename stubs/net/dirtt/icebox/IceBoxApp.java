// Stands in for the CAD application's main class: only tells whether this is a dev build.
package net.dirtt.icebox;

public class IceBoxApp {

	/** True when the system property dev.version is "true", read at each call. */
	public static boolean isDevVersion() {
		return Boolean.getBoolean( "dev.version" );
	}
}
