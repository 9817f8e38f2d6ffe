package app.converter.stabilize.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Factory class that's called by Parcel to create instances of a Parcelable
 * object.
 * @see ConverterRequest
 */
public class ConverterRequestCreator
        implements Parcelable.Creator<ConverterRequest> {
    @Override
    public ConverterRequest createFromParcel(Parcel source) {
        // Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
        // wrote them.
        return new ConverterRequest(source);
    }

    @Override
    public ConverterRequest[] newArray(int size) {
        // Elements stay null until Parcel fills them.
        return new ConverterRequest[size];
    }
}
