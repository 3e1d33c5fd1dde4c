/*
 * Stand-in for JSR-75 (PIM): the phone's contact book. It lives in memory; with the system
 * property pim.contacts it is read from that vCard file whenever the list is opened (contacts
 * without a UID get one, written back at once) and written back to it on each commit or removal.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList implements PIMList {

	private static final Vector contacts = new Vector();
	private static int nextUid = 1;

	ContactList() {
		String path = System.getProperty("pim.contacts");
		if (path == null || !new File(path).exists()) {
			return;
		}
		synchronized (contacts) {
			contacts.removeAllElements();
			try {
				InputStream in = new FileInputStream(path);
				PIMItem[] items = PIM.parse(in, "UTF-8", this);
				in.close();
				boolean newUids = false;
				for (int i = 0; i < items.length; i++) {
					Contact c = (Contact) items[i];
					if (c.uid == null) {
						c.uid = String.valueOf(nextUid++);
						newUids = true;
					}
					try {
						nextUid = Math.max(nextUid, Integer.parseInt(c.uid) + 1);
					} catch (NumberFormatException e) {
						// a UID of another form keeps the counter as it is
					}
					contacts.addElement(c);
				}
				if (newUids) {
					save();
				}
			} catch (Exception e) {
				throw new RuntimeException("pim.contacts: " + e.getMessage());
			}
		}
	}

	public Enumeration items() {
		synchronized (contacts) {
			return ((Vector) contacts.clone()).elements();
		}
	}

	/**
	 * Contacts whose UID is the template's.
	 */
	public Enumeration items(PIMItem template) {
		Vector found = new Vector();
		String uid = ((Contact) template).uid;
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				Contact c = (Contact) contacts.elementAt(i);
				if (uid == null || uid.equals(c.uid)) {
					found.addElement(c);
				}
			}
		}
		return found.elements();
	}

	public Contact createContact() {
		return new Contact(this);
	}

	/**
	 * A copy of the contact that belongs to this list, with a new UID; commit adds it.
	 */
	public Contact importContact(Contact contact) {
		Contact c = new Contact(this);
		for (int i = 0; i < contact.lines.size(); i++) {
			c.lines.addElement(contact.lines.elementAt(i));
		}
		synchronized (contacts) {
			c.uid = String.valueOf(nextUid++);
		}
		return c;
	}

	public void removeContact(Contact contact) throws PIMException {
		synchronized (contacts) {
			contacts.removeElement(contact);
			save();
		}
	}

	void commit(Contact contact) throws PIMException {
		synchronized (contacts) {
			if (!contacts.contains(contact)) {
				contacts.addElement(contact);
			}
			save();
		}
	}

	public void close() throws PIMException {
	}

	private void save() throws PIMException {
		String path = System.getProperty("pim.contacts");
		if (path == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < contacts.size(); i++) {
				Contact c = (Contact) contacts.elementAt(i);
				PIM.write(c, out, "UTF-8", true);
			}
			FileOutputStream file = new FileOutputStream(path);
			file.write(out.toByteArray());
			file.close();
		} catch (IOException e) {
			throw new PIMException(e.getMessage());
		}
	}
}
