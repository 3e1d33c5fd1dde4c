/*
 * Wraps a string for index-based reads; isPastEnd reports whether an index is at or beyond the
 * string's length.
 */
package unnamed;

public final class CharReader {
	private final String source;

	public CharReader(String s) {
		source = s;
	}

	public final char charAt(int i) {
		return source.charAt(i);
	}

	public final boolean isPastEnd(int i) {
		if (i >= source.length()) {
			return true;
		}
		
		return false;
	}
}
