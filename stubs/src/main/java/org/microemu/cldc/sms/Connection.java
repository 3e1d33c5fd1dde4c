/*
 * Stand-in for the phone's SMS sending (JSR-120), found by MicroEmulator's Connector for
 * "sms://" URLs. Each message sent is recorded as one line "NUMBER<TAB>TEXT" on standard output
 * and, with the system property sms.log, appended to that file (UTF-8).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private String url;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection c = new Connection();
		c.url = name;
		return c;
	}

	public Message newMessage(String type) {
		return new Text(url);
	}

	public void send(Message msg) throws IOException {
		Text text = (Text) msg;
		String number = text.address.substring(text.address.indexOf("://") + 3);
		String line = number + "\t" + text.payload;
		System.out.println("SMS " + line);
		String path = System.getProperty("sms.log");
		if (path != null) {
			synchronized (Connection.class) {
				FileOutputStream out = new FileOutputStream(path, true);
				out.write((line + "\n").getBytes("UTF-8"));
				out.close();
			}
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String address;
		String payload = "";

		Text(String address) {
			this.address = address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
