/*
 * Hash set of tiles keyed by a long, with a power-of-two number of buckets that each grow by
 * doubling. contains matches a stored tile's getKey against the key, so the key given to put must
 * be that tile's own key.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

public final class TileCache {
   Tile[][] buckets;
   int mask;

   public TileCache(int pWantedSize) {
      int size;
      int lWantedSize;
      // round the bucket count up to a power of two
      for(lWantedSize = 1; lWantedSize < pWantedSize; lWantedSize <<= 1) {
         ;
      }

      this.buckets = new Tile[lWantedSize][];
      size = lWantedSize - 1;
      this.mask = size;
   }

   final void put(long pKey, Tile tile) {
      // Folds the high 32 bits into the low ones and masks the result. Example: 100 wanted buckets
      // become 128 with mask 127, and key 0x100000005 maps to 5 XOR 1 = 4.
      int lIndex = (int)pKey ^ (int)(pKey >>> 32);
      lIndex &= this.mask;
      if(this.buckets[lIndex] == null) {
         this.buckets[lIndex] = new Tile[2];
      }

      Tile[] lList = this.buckets[lIndex];
      int lIter = lList.length - 1;

      while(true) {
         if(lIter < 0) {
            // bucket full: double it
            int lOldLen = lList.length;
            Tile[] lNewList = new Tile[lOldLen << 1];
            System.arraycopy(lList, 0, lNewList, 0, lOldLen);
            this.buckets[lIndex] = lNewList;
            lNewList[lOldLen] = tile;
            break;
         }

         // Slots fill from the end toward the front. Duplicates are not checked, so putting a key
         // twice stores two entries.
         if(lList[lIter] == null) {
            lList[lIter] = tile;
            break;
         }

         --lIter;
      }

   }

   final boolean contains(long pKey) {
      boolean lFound = false;
      int lIndex = (int)pKey ^ (int)(pKey >>> 32);
      lIndex &= this.mask;
      Tile[] lList = this.buckets[lIndex];
      if(lList != null) {
         int lIter;
         for(lIter = lList.length - 1; lIter >= 0; --lIter) {
            Tile key = lList[lIter];
            if(key != null && key.getKey() == pKey) {
               lFound = true;
               break;
            }
         }
      }

      return lFound;
   }
}
