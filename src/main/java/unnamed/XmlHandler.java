/*
 * Abstract callbacks receiving a name, a char run with its length, or a name with attributes.
 */
package unnamed;

public abstract class XmlHandler {
	public abstract void write(String name);

	public abstract void writeChars(char[] chars, int length);

	public abstract void writeWithAttributes(String name,
			XmlAttributes attributes);
}
