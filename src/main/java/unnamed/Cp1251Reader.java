/*
 * Reader that turns each byte from the wrapped stream into one char using a single-byte Cyrillic
 * code table. read fills an internal byte array, then maps each byte by the rules below into buf
 * starting at offset. close closes the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import ru.yandex.yandexmapkit.utils.Utils;

public final class Cp1251Reader extends Reader {
    private final InputStream input;
    private byte[] buffer;

    public Cp1251Reader(InputStream stream)
    {
        buffer = new byte[8192];
        input = stream;
    }

    public final void close()
        throws IOException
    {
        input.close();
    }

    public final int read(char buf[], int offset, int length)
        throws IOException
    {
        // Grows the scratch array when a request exceeds it, so the request is not cut to the
        // array size; the array never shrinks.
        if(length > buffer.length)
            buffer = new byte[length + 1];
        // The count returned here bounds the loop and is returned unchanged, so zero or a negative
        // value converts nothing.
        int count = Utils.b(input, buffer, 0, Math.min(length, buffer.length));
        if(count > 0)
        {
            byte bytes[] = buffer;
            for(int j = 0; j < count; j++)
            {
                int code = bytes[j] & 0xff;
                // Bytes 0 to 128 become the char of the same value, as do bytes 129 to 191 that
                // the switch does not list.
                if(code > 128)
                {
                    if(code > 191)
                        code += 848;
                    else
                    switch(code)
                    {
                    case 168: 
                        code = 1025;
                        break;

                    case 170: 
                        code = 1028;
                        break;

                    case 175: 
                        code = 1031;
                        break;

                    case 178: 
                        code = 1030;
                        break;

                    case 179: 
                        code = 1110;
                        break;

                    case 180: 
                        code = 1169;
                        break;

                    case 184: 
                        code = 1105;
                        break;

                    case 185: 
                        code = 8470;
                        break;

                    case 186: 
                        code = 1108;
                        break;

                    case 191: 
                        code = 1111;
                        break;
                    }
                }
                buf[offset++] = (char)code;
            }
        }
        return count;
    }
}
