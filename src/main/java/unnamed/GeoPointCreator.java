/*
 * Parcelable creator that rebuilds a GeoPoint from two doubles, passed to the constructor in the
 * order they were read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class GeoPointCreator implements Parcelable.Creator<GeoPoint>
{
     public final GeoPoint createFromParcel(Parcel parcel)
     {
        return new GeoPoint(parcel.readDouble(), parcel.readDouble());
     }

     public final GeoPoint[] newArray(int i)
     {
         return new GeoPoint[i];
     }
}
