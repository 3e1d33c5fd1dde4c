/*
 * Unchecked exception whose message is the given text prefixed with "Syntax error: ".
 */
package unnamed;

public final class SyntaxException extends RuntimeException {
	
	public SyntaxException(String message) {
		super("Syntax error: " + message);
	}
}
