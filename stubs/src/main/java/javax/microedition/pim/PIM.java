/*
 * Stand-in for JSR-75 (PIM): opens the phone's contact book and turns contacts into vCard 2.1
 * texts and back.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_WRITE = 3;

	private static final PIM instance = new PIM();

	public static PIM getInstance() {
		return instance;
	}

	/**
	 * This stub ignores the mode argument, whereas JSR-75 rejects an invalid mode with
	 * IllegalArgumentException.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("only the contact list is supported");
		}
		return new ContactList();
	}

	public String[] supportedSerialFormats(int pimListType) {
		return new String[] { "VCARD/2.1" };
	}

	/**
	 * This stub ignores dataFormat and always writes vCard 2.1, unlike JSR-75, which rejects a
	 * format that is not supported with IllegalArgumentException.
	 */
	public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
			throws PIMException {
		try {
			write((Contact) item, os, enc, false);
		} catch (IOException e) {
			throw new PIMException(e.getMessage());
		}
	}

	public PIMItem[] fromSerialFormat(InputStream is, String enc) throws PIMException {
		try {
			PIMItem[] items = parse(is, enc, null);
			if (items.length == 0) {
				throw new PIMException("no vCard");
			}
			return items;
		} catch (IOException e) {
			throw new PIMException(e.getMessage());
		}
	}

	static void write(Contact c, OutputStream os, String enc, boolean withUid) throws IOException {
		StringBuffer sb = new StringBuffer("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		for (int i = 0; i < c.lines.size(); i++) {
			sb.append(c.lines.elementAt(i)).append("\r\n");
		}
		if (withUid && c.uid != null) {
			sb.append("UID:").append(c.uid).append("\r\n");
		}
		sb.append("END:VCARD\r\n");
		os.write(sb.toString().getBytes(enc));
	}

	/**
	 * Every vCard of the text; BEGIN, VERSION and END lines are dropped, a UID line sets the UID,
	 * other lines are kept.
	 */
	static PIMItem[] parse(InputStream is, String enc, ContactList list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) != -1) {
			bytes.write(b);
		}
		String[] lines = new String(bytes.toByteArray(), enc).split("\r*\n");
		Vector items = new Vector();
		Contact current = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			String upper = line.toUpperCase();
			if (upper.equals("BEGIN:VCARD")) {
				current = new Contact(list);
			} else if (current == null || line.length() == 0 || upper.startsWith("VERSION:")) {
				continue;
			} else if (upper.equals("END:VCARD")) {
				items.addElement(current);
				current = null;
			} else if (upper.startsWith("UID:")) {
				current.uid = line.substring(4);
			} else {
				current.lines.addElement(line);
			}
		}
		PIMItem[] result = new PIMItem[items.size()];
		items.copyInto(result);
		return result;
	}
}
