/*
 * Parcelable creator for PreviewTransition: createFromParcel hands the parcel to the
 * PreviewTransition(Parcel) constructor, and newArray allocates typed arrays.
 */
package app.preview.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewTransitionCreator implements Parcelable.Creator<PreviewTransition> {

    @Override
    public PreviewTransition createFromParcel(Parcel in) {
        return new PreviewTransition(in);
    }

    @Override
    public PreviewTransition[] newArray(int size) {
        return new PreviewTransition[size];
    }

}
