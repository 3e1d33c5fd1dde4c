/*
 * Stand-in for JSR-120 (WMA): a message to send, which MicroEmulator lacks.
 */
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);
}
