/*
 * Stand-in for JSR-75 (PIM): the phone's contact list, which MicroEmulator lacks.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
