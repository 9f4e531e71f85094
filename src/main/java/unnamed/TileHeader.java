/*
 * Parses a tile header from bytes. entryCount comes via Utils.b at offset 4, and a 16-byte hash at
 * offset 8 is kept raw and as hex. flags come via Utils.b at offset 24, and entryCount 8-byte
 * entries follow from offset 30, ending at dataOffset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.utils.Utils;

public final class TileHeader {
    public int entryCount;
    public byte[] hash;
    public String hashHex;
    public int flags;
    public List entries;
    public int dataOffset;

    public TileHeader(byte[] rawData) {
        this.entryCount = Utils.b(rawData, 4);
        this.hash = new byte[16];
        System.arraycopy(rawData, 8, this.hash, 0, 16);
        this.hashHex = HexEncoder.encode(this.hash);
        this.flags = Utils.b(rawData, 24);
        int pos = 30;
        // Counts the entries that fit after offset 30, clamped at zero: 94 bytes allow (94 - 30) /
        // 8 = 8.
        int maxEntries = Math.max(rawData.length - pos, 0) >> 3;
        if (this.entryCount < 0 || this.entryCount > maxEntries) {
            throw new IllegalArgumentException("Invalid tile entry count: " + this.entryCount);
        }
        this.entries = new ArrayList(this.entryCount);

        for(int i = 0; i < this.entryCount; ++i) {
            TileIndexEntry entry = new TileIndexEntry();
            entry.index = Utils.b(rawData, pos);
            pos += 2;
            pos += 2;
            pos += 4;
            this.entries.add(entry);
        }

        // Three entries give 30 + 24 = 54.
        this.dataOffset = 30 + (this.entryCount << 3);
    }
}
