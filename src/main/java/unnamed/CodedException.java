/*
 * Unchecked exception that carries an integer code, read by getCode.
 */
package unnamed;

public final class CodedException extends RuntimeException {
	private int code;
	
	public CodedException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public final int getCode() {
		return code;
	}
}
