// Stands in for the CAD application's cache registry: keeps each registered map once, by identity, so that the application can empty them.
package net.dalmedex.icecore.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheRegistry {

	private static List<Map<?, ?>> caches = new ArrayList<Map<?, ?>>();

	public static synchronized void registerCache( Map<?, ?> cache ) {
		for( Map<?, ?> registered: caches ) {
			if( registered == cache ) {
				return;
			}
		}
		caches.add( cache );
	}

	/** Host-side. */
	public static synchronized List<Map<?, ?>> getCaches() {
		return new ArrayList<Map<?, ?>>( caches );
	}
}
