/*
 * Parses the XML in one pass over a string: the reader is drained first, then the loop jumps from
 * one '<' to the next, hands on the text between them, and picks the construct by the characters
 * after the '<'. Each branch returns the position just past what it consumed, so pos only moves
 * forward. A construct whose closing marker never comes raises IOException from find. Attribute
 * values and text go through decode, while CDATA content is handed on raw, even when it is blank.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads an XML document and hands it to an XmlHandler in order: each start tag with its
 * attributes to writeWithAttributes, each text to writeChars, each end tag (and the end of an
 * empty-element tag) to write. Comments, declarations and processing instructions are skipped, and
 * text of white space only is not handed on.
 */
public final class XmlParser {

    public static void parse(XmlHandler handler, Reader reader) throws IOException {
        StringBuilder document = new StringBuilder();
        char[] buffer = new char[8192];
        for (int count; (count = reader.read(buffer, 0, buffer.length)) != -1; ) {
            document.append(buffer, 0, Math.max(count, 0));
        }
        String xml = document.toString();
        XmlAttributes attributes = new XmlAttributes();
        int pos = 0;
        while (pos < xml.length()) {
            int open = xml.indexOf('<', pos);
            if (open < 0) {
                open = xml.length();
            }
            // Text is tested for blankness after trimming but handed on untrimmed, so "  a "
            // arrives with its spaces. At the end of input open equals the length, so trailing
            // text is flushed before the break.
            if (xml.substring(pos, open).trim().length() > 0) {
                writeText(handler, decode(xml.substring(pos, open)));
            }
            if (open == xml.length()) {
                break;
            }
            if (xml.startsWith("<!--", open)) {
                pos = find(xml, "-->", open) + 3;
            } else if (xml.startsWith("<![CDATA[", open)) {
                int end = find(xml, "]]>", open);
                writeText(handler, xml.substring(open + 9, end));
                pos = end + 3;
            } else if (xml.startsWith("<?", open) || xml.startsWith("<!", open)) {
                pos = find(xml, ">", open) + 1;
            } else if (xml.startsWith("</", open)) {
                int end = find(xml, ">", open);
                // The end tag's name is trimmed, so "</a >" reaches write as "a".
                handler.write(xml.substring(open + 2, end).trim());
                pos = end + 1;
            } else {
                pos = readStartTag(handler, xml, open + 1, attributes);
            }
        }
    }

    /** Reads a start tag from its name on; returns the position after it. */
    private static int readStartTag(XmlHandler handler, String xml, int pos, XmlAttributes attributes)
            throws IOException {
        int start = pos;
        while (pos < xml.length() && " \t\r\n/>".indexOf(xml.charAt(pos)) < 0) {
            pos++;
        }
        String name = xml.substring(start, pos);
        // One XmlAttributes object serves every tag of the document and is cleared here, so a
        // handler that keeps it past writeWithAttributes will see the next tag's attributes.
        attributes.clear();
        while (true) {
            while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
                pos++;
            }
            if (xml.startsWith(">", pos) || xml.startsWith("/>", pos)) {
                break;
            }
            // The key is everything up to the next '='; if neither '>' nor any '=' follows, find
            // throws and the parse ends with IOException.
            int equals = find(xml, "=", pos);
            String key = xml.substring(pos, equals).trim();
            pos = equals + 1;
            while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
                pos++;
            }
            if (pos >= xml.length()) {
                throw new IOException("unfinished tag " + name);
            }
            // The value's delimiter is whatever character follows the '=', and the value runs to
            // the next occurrence of that character: in <a href='x'/> the delimiter is ', the
            // value is x, and pos lands on "/>".
            int end = find(xml, String.valueOf(xml.charAt(pos)), pos + 1);
            attributes.put(key, decode(xml.substring(pos + 1, end)));
            pos = end + 1;
        }
        handler.writeWithAttributes(name, attributes);
        // An empty-element tag is reported as a start followed at once by an end with the same
        // name, and the returned position skips both characters of "/>".
        if (xml.startsWith("/>", pos)) {
            handler.write(name);
            return pos + 2;
        }
        return pos + 1;
    }

    private static int find(String xml, String what, int from) throws IOException {
        int at = xml.indexOf(what, from);
        if (at < 0) {
            throw new IOException("no " + what + " after " + from);
        }
        return at;
    }

    private static void writeText(XmlHandler handler, String text) {
        handler.writeChars(text.toCharArray(), text.length());
    }

    /** Replaces the predefined entities and character references. */
    private static String decode(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder decoded = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            int semicolon = text.indexOf(';', i);
            // An '&' with no ';' anywhere after it is copied as is, like any other character.
            if (text.charAt(i) != '&' || semicolon < 0) {
                decoded.append(text.charAt(i));
                continue;
            }
            // In "a&lt;b" the entity is "lt", so '<' is appended and i jumps to the ';', and the
            // loop resumes at 'b'. Numeric references such as "&#65;" go through Integer.parseInt,
            // whose NumberFormatException is not caught here.
            String entity = text.substring(i + 1, semicolon);
            if (entity.startsWith("#x")) {
                decoded.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                decoded.appendCodePoint(Integer.parseInt(entity.substring(1)));
            } else if (entity.equals("lt")) {
                decoded.append('<');
            } else if (entity.equals("gt")) {
                decoded.append('>');
            } else if (entity.equals("amp")) {
                decoded.append('&');
            } else if (entity.equals("quot")) {
                decoded.append('"');
            } else if (entity.equals("apos")) {
                decoded.append('\'');
            } else {
                // Unknown names such as "&nbsp;" are put back unchanged.
                decoded.append('&').append(entity).append(';');
            }
            i = semicolon;
        }
        return decoded.toString();
    }
}
