package unnamed;

/**
 * One entry of KeyValueList.
 */
final class NameValuePair {
	String name;
	String value;

	NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
