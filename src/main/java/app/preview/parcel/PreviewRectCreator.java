/*
 * Parcelable creator that rebuilds PreviewRect objects from a parcel through the
 * PreviewRect(Parcel) constructor and makes typed arrays of them.
 */
package app.preview.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewRectCreator implements Parcelable.Creator<PreviewTransition.PreviewRect> {

    public final PreviewTransition.PreviewRect rect;

    public PreviewRectCreator(PreviewTransition.PreviewRect rect) {
        this.rect = rect;
    }

    @Override
    public PreviewTransition.PreviewRect createFromParcel(Parcel in) {
        // Reads four floats, so it must be used only where a PreviewRect was written.
        return new PreviewTransition.PreviewRect(in);
    }

    @Override
    public PreviewTransition.PreviewRect[] newArray(int size) {
        return new PreviewTransition.PreviewRect[size];
    }

}
