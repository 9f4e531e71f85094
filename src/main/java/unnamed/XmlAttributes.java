/*
 * Stores name/value pairs in two parallel arrays that double when full. get scans the first size
 * entries and returns the first matching value, or null.
 */
package unnamed;

public final class XmlAttributes {
	public String[] keys;
	public String[] values;

	private int size = 0;

	public XmlAttributes() {
		keys = new String[20];
		values = new String[20];
	}

	public final void clear() {
		// Old entries remain in the arrays, but get no longer sees them.
		size = 0;
	}

	public final String get(String name) {
		int count = size;
		String[] names = keys;
		for (int j = 0; j < count; j++) {
			if (names[j].equals(name)) {
				return values[j];
			}
		}
		return null;
	}

	final void put(String name, String value) {
		keys[size] = name;
		values[size] = value;
		// The 20th put makes size 20, so both arrays are copied into new 40-slot ones.
		if (++size >= keys.length) {
			String[] newKeys = new String[size << 1];
			System.arraycopy(keys, 0, newKeys, 0, size);
			keys = newKeys;

			String[] newValues = new String[size << 1];
			System.arraycopy(values, 0, newValues, 0, size);
			values = newValues;
		}
	}
}
