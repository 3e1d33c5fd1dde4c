/*
 * Sends one text message to each number in a vector of strings over the wireless messaging API,
 * and returns how many sends raised no exception.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender{

	public static int sendSms(final Vector contacts,final String message){
		MessageConnection conn = null;
		final int contactCount=contacts.size();
		// Starts at the full count and loses one per failed contact: three numbers with one
		// failure return 2, and an empty vector returns 0.
		int success = contactCount ;
		String address=null;
		if(contactCount==0){
			return 0;
		}else{
			for (int i = 0; i < contactCount; i++) {
				try {
					address = "sms://" + (String) contacts.elementAt(i);
					conn = (MessageConnection) Connector.open(address);
					TextMessage msgObj = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
					msgObj.setAddress(address);
					msgObj.setPayloadText(message);
					conn.send(msgObj);
				} catch (Exception e) {
					System.out.println("Send caught: ");
					e.printStackTrace();
					DebugLog.getInstance().log("Send caught:"+e.getMessage());
					success--;//发送失败，从成功数中减去
				} finally {
					// The connection is closed after each attempt, whether it succeeded or failed;
					// a close error is only printed.
					if (conn != null) {
						try {
							conn.close();
						} catch (IOException ioe) {
							System.out.println("Closing connection caught: ");
							ioe.printStackTrace();
						}
					}
				}
			}
		}
		return success;
	}
}
