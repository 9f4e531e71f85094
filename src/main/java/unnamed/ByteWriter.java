/*
 * Writes native-order ints, floats and length-prefixed UTF-8 strings into a direct ByteBuffer,
 * replacing it with a larger copy whenever a write would not fit. Each write calls ensureCapacity
 * before putting at the current position.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteWriter
{
    public ByteBuffer buffer;

    public ByteWriter() {
        // Starts at one byte; a first writeInt grows it from 1 to 2 to 4.
        this.buffer = ByteBuffer.allocateDirect(1).order(ByteOrder.nativeOrder());
    }

    public ByteWriter(ByteBuffer byteBuffer) {
        if (!byteBuffer.isDirect()) {
            throw new IllegalArgumentException("byteBuffer should be direct");
        }
        // order() alters the caller's buffer itself, and rewind makes writing start over its
        // contents at index 0.
        this.buffer = byteBuffer.order(ByteOrder.nativeOrder());
        this.buffer.rewind();
    }

    // Grows the buffer by doubling until size more bytes fit at the current position
    private final void ensureCapacity(int size) {
        int required = size + this.buffer.position();
        int capacity = this.buffer.capacity();
        if (capacity < required) {
            do
                capacity <<= 1;
            while (capacity < required);

            int position = this.buffer.position();
            ByteBuffer grown = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
            // put copies the old bytes from 0 to the limit; the saved position is restored so
            // writes continue after them.
            this.buffer.rewind();
            grown.put(this.buffer);
            grown.position(position);
            this.buffer = grown;
        }
    }

    public final void writeFloat(float value) {
        ensureCapacity(4);
        this.buffer.putFloat(value);
    }

    public final void writeInt(int value) {
        ensureCapacity(4);
        this.buffer.putInt(value);
    }

    public final void writeString(String value) {
        // Null writes only a zero length, the same bytes as an empty string; "abc" writes the int
        // 3 and then three bytes, seven bytes in all.
        if (value == null) writeInt(0);
        else
            try {
                byte[] bytes = value.getBytes("UTF-8");
                writeInt(bytes.length);
                int length = bytes == null ? 0 : bytes.length;

                if (length > 0 && bytes == null) {
                    throw new IllegalStateException("v == null");
                }
                if (length > 0) {
                    ensureCapacity(length);
                    this.buffer.put(bytes, 0, length);
                }
            } catch (UnsupportedEncodingException e) {
                writeInt(0);
            }
    }
}
