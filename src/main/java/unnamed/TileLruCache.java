/*
 * Keeps tiles in least-recently-used order. A TileCache of hashed buckets finds tiles by key, and
 * a doubly linked list through each tile's y and z fields orders them, with first the most recent
 * and last the oldest. put and getTile add at the head and evict the tail once size exceeds
 * capacity; touch and repeat hits move a tile to the head. A capacity of 0 turns off caching in
 * put, getTile and touch. pin and unpin adjust the static pinnedCount, which all instances share.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

public final class TileLruCache {
    private final TileCache index;
    public static volatile int pinnedCount = 0;
    private int capacity;
    private Tile first;
    private Tile last;
    private int size;
    private final int maxPinned;
    private final int evictBatch;

    public TileLruCache(int maxPinned, int capacity) {
        this.index = new TileCache(capacity);
        this.capacity = capacity;
        this.maxPinned = maxPinned;
        // At least one: maxPinned 150 gives 25, and 5 gives 1.
        this.evictBatch = Math.max(maxPinned / 6, 1);
        pinnedCount = 0;
        this.size = 0;
    }

    /**
     * Evicts from the tail until size is at most targetSize; for 0 it also nulls every bucket slot
     * and both list ends.
     */
    private synchronized void trimTo(int targetSize) {
        if (targetSize < 0) {
            targetSize = 0;
        }

        while(this.size > targetSize) {
            this.evictOldest();
        }

        if (targetSize == 0) {
            TileCache index = this.index;
            for (int bucket = index.buckets.length - 1; bucket >= 0; --bucket) {
                Tile[] tiles = index.buckets[bucket];
                if (tiles != null) {
                    for (int slot = tiles.length - 1; slot >= 0; --slot) {
                        tiles[slot] = null;
                    }
                }
            }
            this.last = null;
            this.first = null;
        }

    }

    /**
     * Precondition: the list is not empty. The tail leaves the list, e() runs on it when q() is
     * non-null, and its slot in the bucket is cleared.
     */
    private synchronized void evictOldest() {
        Tile tail = this.removeTail();
        if (tail.q() != null) {
            tail.e();
        }
        TileCache index = this.index;
        long tileKey = tail.l();
        // bucket selected by the key's hash masked to the table size
        Tile[] tiles = index.buckets[index.mask & ((int) tileKey ^ (int) (tileKey >>> 32))];
        if (tiles != null) {
            for (int slot = tiles.length - 1; slot >= 0; --slot) {
                Tile candidate = tiles[slot];
                if (candidate != null && candidate.l() == tileKey) {
                    tiles[slot] = null;
                    return;
                }
            }
        }
    }

    private synchronized Tile removeTail() {
        Tile tail = this.last;
        if (tail != null) {
            --this.size;
            tail.z = null;
            Tile previous = tail.y;
            tail.y = null;
            if (previous == null) {
                this.last = this.first;
            } else {
                this.last = previous;
            }
        }

        return tail;
    }

    /**
     * In this list y links toward first and z toward last. The new tile becomes first, and a lone
     * tile also becomes last.
     */
    private synchronized void addHead(Tile tile) {
        ++this.size;
        if (this.first == null) {
            this.first = tile;
            this.last = tile;
            tile.y = null;
            tile.z = null;
        } else {
            this.first.y = tile;
            tile.y = null;
            tile.z = this.first;
            this.first = tile;
        }

    }

    private synchronized void moveToHead(Tile tile) {
        if (tile != this.first) {
            // For the last tile, its y neighbour becomes the new last. A middle tile is spliced
            // out by joining its neighbours, then placed before the old first.
            if (tile == this.last) {
                this.last = tile.y;
                this.last.z = null;
                tile.y = null;
                tile.z = this.first;
                this.first.y = tile;
                this.first = tile;
            } else {
                tile.y.z = tile.z;
                tile.z.y = tile.y;
                tile.y = null;
                tile.z = null;
                if (this.first == null) {
                    this.first = tile;
                    this.last = tile;
                    tile.y = null;
                    tile.z = null;
                } else {
                    this.first.y = tile;
                    tile.y = null;
                    tile.z = this.first;
                    this.first = tile;
                }
            }
        }

    }

    /**
     * Returns only what the buckets already hold, and null on a miss. A hit is moved to the head,
     * or added with a possible eviction if the index lacks its key.
     */
    public final synchronized Tile getTile(long tileKey) {
        TileCache index = this.index;
        Tile[] tiles = index.buckets[index.mask & ((int) tileKey ^ (int) (tileKey >>> 32))];
        Tile tile = null;
        if (tiles != null) {
            for (int slot = tiles.length - 1; slot >= 0; --slot) {
                Tile candidate = tiles[slot];
                if (candidate != null && candidate.l() == tileKey) {
                    tile = candidate;
                    break;
                }
            }
        }
        if (tile != null && this.capacity > 0) {
            if (this.index.contains(tileKey)) {
                this.moveToHead(tile);
            } else {
                this.addHead(tile);
                this.index.put(tileKey, tile);
                if (this.size > this.capacity) {
                    this.evictOldest();
                }
            }
        }

        return tile;
    }

    public final synchronized void evictUnused() {
        int remaining = this.evictBatch;

        // Walks from the oldest tile toward first through y. It calls e() on up to evictBatch
        // tiles whose q() is non-null and w_2 is false, and those tiles stay in the cache.
        for(Tile current = this.last; remaining > 0 && current != null; current = current.y) {
            if (current.q() != null && !current.w_2) {
                current.e();
                --remaining;
            }
        }

    }

    public final synchronized void put(long tileKey, Tile tile) {
        if (this.capacity > 0 && !this.index.contains(tileKey)) {
            // Duplicate keys are ignored, so a second put never replaces the stored tile.
            this.addHead(tile);
            this.index.put(tileKey, tile);
            if (this.size > this.capacity) {
                this.evictOldest();
            }
        }
    }

    public final synchronized void touch(Tile tile) {
        if (this.capacity > 0 && this.index.contains(tile.l())) {
            this.moveToHead(tile);
        }

    }

    final void clear() {
        int savedCapacity = this.capacity;
        // Not synchronized itself; each trimTo call takes the monitor separately.
        this.trimTo(0);
        this.trimTo(savedCapacity);
    }

    public final synchronized void pin(Tile tile) {
        if (this.index.contains(tile.l())) {
            // Compares the count before the increment: with maxPinned 37, the 39th pin, seeing 38,
            // is the first to trigger evictUnused.
            int count = pinnedCount++;
            if (count > this.maxPinned) {
                this.evictUnused();
            }
        }
    }

    public final synchronized void unpin(Tile tile) {
        // Only keys still in the index decrement the count, matching pin.
        if (this.index.contains(tile.l())) {
            --pinnedCount;
        }
    }
}
