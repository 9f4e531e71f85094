package unnamed;

/**
 * Consumer thread that takes tiles from owner.requestSlots between the read index slotReadIndex
 * and the write index slotWriteIndex.
 */
final class TileLoadWorker implements Runnable {
    final MapTileLayer owner;

    TileLoadWorker(MapTileLayer layer) {
        this.owner = layer;
    }

    @Override
    public final void run() {
        MetaDataTile tile;
        while(!this.owner.stopped) {
            try {
                // Tiles are processed outside renderLock, so producers are not blocked during
                // work.
                while(!this.owner.stopped && this.hasPending()) {
                    tile = this.takeNext();
                    if (tile != null) {
                        tile.loadMetaData(this.owner.metaDataParser);
                    }
                }

                synchronized(this.owner.renderLock) {
                    // Rechecks under the lock before waiting, so a notify between the check and
                    // the wait is not lost.
                    if (!this.owner.stopped && !this.hasPending()) {
                        this.owner.renderLock.wait();
                    }
                }
            } catch (Throwable e) {
            }
        }

    }

    private boolean hasPending() {
        synchronized(this.owner.renderLock) {
            return this.owner.slotReadIndex != this.owner.slotWriteIndex;
        }
    }

    private MetaDataTile takeNext() {
        synchronized(this.owner.renderLock) {
            // The read index wraps to 0 at the end of the array.
            if (this.owner.slotReadIndex >= this.owner.requestSlots.length) {
                this.owner.slotReadIndex = 0;
            }

            return this.owner.requestSlots[this.owner.slotReadIndex++];
        }
    }
}
