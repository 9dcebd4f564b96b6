// Stands in for the CAD application's hash helpers: a 64-bit FNV-1a hash, mixed from strings and ints and folded to an int.
package net.dirtt.utilities;

public class HashUtilities {

	private static final long PRIME = 0x100000001b3L;

	public static long startHash() {
		return 0xcbf29ce484222325L;
	}

	public static long hash( long hash, String value ) {
		for( int i = 0; i < value.length(); ++i ) {
			hash = hash( hash, (int) value.charAt( i ) );
		}
		return hash;
	}

	public static long hash( long hash, int value ) {
		for( int i = 0; i < 4; ++i ) {
			hash ^= ( value >>> ( i * 8 ) ) & 0xff;
			hash *= PRIME;
		}
		return hash;
	}

	public static long hashToInt( long hash ) {
		return (int) ( hash ^ ( hash >>> 32 ) );
	}
}
