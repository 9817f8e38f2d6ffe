/*
 * Parcelable creator for ClipInfo: it unparcels through ClipInfo's Parcel constructor and
 * allocates null-filled arrays of the requested size.
 */
package app.project.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class StateParcelCreator implements Parcelable.Creator<ClipInfo>
{
    @Override
    public ClipInfo createFromParcel(Parcel in)
    {
        return new ClipInfo(in);
    }

    @Override
    public ClipInfo[] newArray(int size)
    {
        return new ClipInfo[size];
    }
}
