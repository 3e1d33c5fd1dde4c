/*
 * Stand-in for JSR-75 (PIM): a contact of the phone's contact list. It keeps its vCard property
 * lines as they were imported, and its UID.
 */
package javax.microedition.pim;

import java.util.Vector;

public class Contact implements PIMItem {

	public static final int UID = 117;

	String uid;
	final Vector lines = new Vector();
	private final ContactList list;

	Contact(ContactList list) {
		this.list = list;
	}

	public void addString(int field, int attributes, String value) {
		if (field == UID) {
			uid = value;
		}
	}

	public String getString(int field, int index) {
		return field == UID ? uid : null;
	}

	public void commit() throws PIMException {
		if (list == null) {
			throw new PIMException("not in a list");
		}
		list.commit(this);
	}
}
