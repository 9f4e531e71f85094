/*
 * Turns a byte array into lower-case hex text, high nibble first.
 */
package unnamed;

/**
 * Bytes as lower-case hexadecimal text, two digits a byte.
 */
public final class HexEncoder {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 15 after the shift removes sign extension, so byte -1 (0xff) gives "ff"
            // instead of a negative index.
            text[2 * i] = DIGITS[(bytes[i] >> 4) & 15];
            text[2 * i + 1] = DIGITS[bytes[i] & 15];
        }
        return new String(text);
    }
}
