/*
 * Package-private Parcelable creator rebuilding a MapPoint from two longs, read in the order
 * written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class LongPairCreator implements Parcelable.Creator
{
     public final Object createFromParcel(Parcel parcel)
     {
        return new MapPoint(parcel.readLong(), parcel.readLong());
     }

     public final Object[] newArray(int i)
     {
         return new MapPoint[i];
     }
}
