package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point in map units (the pixels of zoom 23), also used as a plain long x/y pair.
 */
public final class MapPoint implements Parcelable {
    public static final Parcelable.Creator CREATOR = new LongPairCreator();

    public long x;
    public long y;

    public MapPoint() {
    }

    public MapPoint(long x, long y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // A reader of this parcel must take x first and then y, the order written here.
        parcel.writeLong(x);
        parcel.writeLong(y);
    }
}
