/*
 * Wraps canvas settings so that a colour cover can be stored through Gson in the project JSON and
 * passed in a Parcel. The Parcel form holds just three ints: the background colour, the aspect
 * width and the aspect height. writeToParcel writes them, and the Parcel constructor, called by
 * CREATOR, reads them back in the same order.
 */
package app.project.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.timeline.CanvasSettings;

/**
 * A project cover made of a plain colour pattern (the canvas settings of the project), stored in
 * the project JSON and passed in a Parcel.
 */
public class CoverColorPattern implements Parcelable {
    /**
     * The annotation fixes the JSON key, so renaming the field does not change stored projects.
     */
    @SerializedName("colorPatternEffect")
    public CanvasSettings colorPatternEffect;

    public CoverColorPattern(CanvasSettings canvasSettings) {
        this.colorPatternEffect = canvasSettings;
    }

    public CoverColorPattern(Parcel in) {
        // The background colour, written first, goes to the constructor, and the next two ints set
        // the aspect ratio; no other settings cross the Parcel.
        colorPatternEffect = new CanvasSettings(in.readInt());
        colorPatternEffect.setAspectRatioWidth(in.readInt());
        colorPatternEffect.setAspectRatioHeight(in.readInt());
    }

    public CanvasSettings getCanvasSettings() {
        return colorPatternEffect;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Needs colorPatternEffect to be non-null, and the order must match the Parcel
        // constructor.
        dest.writeInt(colorPatternEffect.getBackgroundColor());
        dest.writeInt(colorPatternEffect.getAspectRatioWidth());
        dest.writeInt(colorPatternEffect.getAspectRatioHeight());
    }

    public static final Parcelable.Creator<CoverColorPattern> CREATOR = new Parcelable.Creator<CoverColorPattern>() {
        public CoverColorPattern createFromParcel(Parcel in) {
            return new CoverColorPattern(in);
        }

        public CoverColorPattern[] newArray(int size) {
            return new CoverColorPattern[size];
        }
    };
}
