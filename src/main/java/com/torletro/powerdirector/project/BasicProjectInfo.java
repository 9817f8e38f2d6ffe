/*
 * Holds the summary of a saved project (file name, display name, duration, thumbnail and cover
 * clip) so it can be written to JSON through Gson and passed between Android components as a
 * Parcelable. Gson uses the keys given by @SerializedName. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, with the nested ColorPatternInfo last,
 * so a new field has to be added at the same place in both.
 */
package com.torletro.powerdirector.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BasicProjectInfo implements Parcelable {
    @SerializedName("filename")
    public String fileName;
    @SerializedName("name")
    public String name;
    @SerializedName("durationUs")
    public long durationUs;
    @SerializedName("thumbnailPath")
    public String thumbnailPath;
    @SerializedName("thumbnailOrientation")
    public int thumbnailOrientation;
    @SerializedName("coverClipPath")
    public String coverClipPath;
    @SerializedName("coverClipInTimeUs")
    public long coverClipInTimeUs;
    @SerializedName("coverClipColorPattern")
    public ColorPatternInfo coverClipColorPattern;

    public BasicProjectInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (string, string, long, string, int, string,
     * long, parcelable); a mismatch shifts every later value.
     */
    public BasicProjectInfo(Parcel in) {
        fileName = in.readString();
        name = in.readString();
        durationUs = in.readLong();
        thumbnailPath = in.readString();
        thumbnailOrientation = in.readInt();
        coverClipPath = in.readString();
        coverClipInTimeUs = in.readLong();
        // Yields null when null was written, since writeParcelable records a null marker for a
        // null object.
        coverClipColorPattern = in.readParcelable(ColorPatternInfo.class.getClassLoader());
    }

    /**
     * Copies field by field, so coverClipColorPattern is the same object as in the source and a
     * change to its colorPatternEffect shows in both copies.
     */
    public BasicProjectInfo(BasicProjectInfo basicProjectInfo) {
        fileName = basicProjectInfo.fileName;
        name = basicProjectInfo.name;
        durationUs = basicProjectInfo.durationUs;
        thumbnailPath = basicProjectInfo.thumbnailPath;
        thumbnailOrientation = basicProjectInfo.thumbnailOrientation;
        coverClipPath = basicProjectInfo.coverClipPath;
        coverClipInTimeUs = basicProjectInfo.coverClipInTimeUs;
        coverClipColorPattern = basicProjectInfo.coverClipColorPattern;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(name);
        dest.writeLong(durationUs);
        dest.writeString(thumbnailPath);
        dest.writeInt(thumbnailOrientation);
        dest.writeString(coverClipPath);
        dest.writeLong(coverClipInTimeUs);
        dest.writeParcelable(coverClipColorPattern, flags);
    }

    public static final Parcelable.Creator<BasicProjectInfo> CREATOR = new Parcelable.Creator<BasicProjectInfo>() {
        public BasicProjectInfo createFromParcel(Parcel in) {
            return new BasicProjectInfo(in);
        }

        public BasicProjectInfo[] newArray(int size) {
            return new BasicProjectInfo[size];
        }
    };

    // If cover clip path is modified then the thumbnail path should be reset.
    public final void setCoverClipPath(String coverClipPath) {
        // Only this setter clears thumbnailPath; assigning the public coverClipPath field directly
        // leaves the old thumbnail in place.
        this.coverClipPath = coverClipPath;
        thumbnailPath = null;
    }
}
