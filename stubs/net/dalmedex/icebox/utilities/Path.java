// Stands in for the CAD application's folder names: the lightmap folder is named by the system property mouldings.dir.
package net.dalmedex.icebox.utilities;

import java.io.File;

public class Path {

	public static final String MOULDINGS = System.getProperty( "mouldings.dir", "mouldings" ) + File.separator;
}
