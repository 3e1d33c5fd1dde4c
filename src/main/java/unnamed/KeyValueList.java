/*
 * Ordered list of name/value pairs, with duplicates allowed, that serializes to one name:value
 * line per entry, each ending in a newline. current serves only as a scratch reference inside each
 * method.
 */
package unnamed;

import java.util.Vector;

public final class KeyValueList {

	private Vector entries = null;

	private NameValuePair current = null;

	public KeyValueList() {
		entries = new Vector();
	}

	public final void add(String key, String value) {
		current = null;
		current = new NameValuePair(key, value);
		entries.addElement(current);
		current = null;
	}

	/**
	 * Removes only the first entry whose name equals key; a null or absent key leaves the list
	 * unchanged.
	 */
	public final void remove(String key) {
		if (key == null) {
			return;
		}

		current = null;
		int p = -1;
		int i = 0;

		for (; i < entries.size(); i++) {
			current = (NameValuePair) entries.elementAt(i);

			if (current.name.equals(key)) {
				p = i;

				break;
			}
		}

		if (p == -1) {
			return;
		}

		entries.removeElementAt(p);
	}

	public final String serialize() {
		StringBuffer buffer = new StringBuffer();
		current = null;
		for (int i = 0; i < entries.size(); i++) {
			current = (NameValuePair) entries.elementAt(i);
			buffer.append(current.name);
			buffer.append(":");
			buffer.append(current.value);
			buffer.append("\n");
			current = null;
		}
		return buffer.toString();
	}
}
