/*
 * Holds the metadata of one clip: file name, display name, duration, cover clip path and start
 * time, cover color pattern, aspect ratio, thumbnail orientation and a hidden flag. Gson field
 * names let it be stored as JSON, and the Parcelable side lets it pass between Android components.
 * The Parcel constructor and writeToParcel are a pair that must handle the same fields in the same
 * order. The copy constructor gives an editable duplicate. The color pattern is stored as a
 * CoverColorPattern but read and set as CanvasSettings, with a conversion on each access.
 */
package app.project.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.timeline.CanvasSettings;

public class ClipInfo implements Parcelable {

    //######################################################
    // Fields
    
    @SerializedName("coverClipColorPattern")
    public CoverColorPattern coverClipColorPattern;
    
    @SerializedName("coverClipInTimeUs")
    public long coverClipInTimeUs;
        
    @SerializedName("coverClipPath")
    public String coverClipPath;
        
    @SerializedName("durationUs")
    public long durationUs;
        
    @SerializedName("name")
    public String name;
        
    @SerializedName("aspectRatio")
    public int aspectRatio = 0;
    
    @SerializedName("filename")
    public String filename;
        
    /**
     * Serialized under the JSON key isHidden while the Java field is named hidden. The Parcel form
     * does not carry this flag.
     */
    @SerializedName("isHidden")
    public boolean hidden = false;

    @SerializedName("thumbnailOrientation")
    public int thumbnailOrientation;
        
    /**
     * setCoverClipPath clears this field, so once a cover clip path is set this thumbnail path
     * reads as null.
     */
    @SerializedName("thumbnailPath")
    public String thumbnailPath;
    
    //######################################################
    // Constructors
    
    public ClipInfo(){}
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel has no field
     * names, so reordering either side shifts every later value. hidden is not in the parcel and
     * is reset to false here.
     */
    public ClipInfo(Parcel in) {
        this.filename = in.readString();
        this.name = in.readString();
        this.durationUs = in.readLong();
        this.thumbnailPath = in.readString();
        this.thumbnailOrientation = in.readInt();
        this.coverClipPath = in.readString();
        this.coverClipInTimeUs = in.readLong();
        // The CoverColorPattern class loader is passed so the nested Parcelable can be created. A
        // null written by writeToParcel reads back as null.
        this.coverClipColorPattern = in.readParcelable(CoverColorPattern.class.getClassLoader());
        this.aspectRatio = in.readInt();
        this.hidden = false;
    }

    /**
     * This is a shallow copy. Strings are immutable, but coverClipColorPattern is the same object
     * reference, shared by both copies.
     */
    public ClipInfo(ClipInfo info) {
        this.filename = info.filename;
        this.name = info.name;
        this.durationUs = info.durationUs;
        this.thumbnailPath = info.thumbnailPath;
        this.thumbnailOrientation = info.thumbnailOrientation;
        this.coverClipPath = info.coverClipPath;
        this.coverClipInTimeUs = info.coverClipInTimeUs;
        this.coverClipColorPattern = info.coverClipColorPattern;
        this.aspectRatio = info.aspectRatio;
        this.hidden = info.hidden;
    }
    
    //######################################################
    // Methods
    
    @Override
    public              int                 describeContents() {
        return 0;
    }

    public              int                 getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Returns the CanvasSettings built by the stored pattern, or null when no pattern is set.
     */
    public              CanvasSettings      getCoverClipColorPattern() {
        return (this.coverClipColorPattern != null) ? this.coverClipColorPattern.getCanvasSettings() : null;
    }

    public              String              getCoverClipPath() {
        return this.coverClipPath;
    }

    public              long                getCoverClipInTimeUs() {
        return this.coverClipInTimeUs;
    }

    public              long                getDurationUs() {
        return this.durationUs;
    }

    public              String              getFilename() {
        return this.filename;
    }

    public              String              getName() {
        return this.name;
    }

    public              int                 getThumbnailOrientation() {
        return this.thumbnailOrientation;
    }

    @Deprecated
    public              String              getThumbnailPath() {
        return this.thumbnailPath;
    }

    public              boolean             isHidden() {
        return this.hidden;
    }

    public              void                setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Non-null settings are wrapped in a new CoverColorPattern on each call. Null clears the
     * stored pattern.
     */
    public              void                setCoverClipColorPattern(CanvasSettings canvasSettings) {
        if (canvasSettings == null) {
            this.coverClipColorPattern = null;
        }
        else {
            this.coverClipColorPattern = new CoverColorPattern(canvasSettings);
        }
    }

    public              void                setCoverClipInTimeUs(long coverClipInTimeUs) {
        this.coverClipInTimeUs = coverClipInTimeUs;
    }

    /**
     * Setting a cover clip path also drops thumbnailPath, so getThumbnailPath returns null
     * afterwards.
     */
    public              void                setCoverClipPath(String coverClipPath) {
        this.coverClipPath = coverClipPath;
        this.thumbnailPath = null;
    }

    public              void                setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public              void                setFilename(String filename) {
        this.filename = filename;
    }

    public              void                setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public              void                setName(String name) {
        this.name = name;
    }

    public              void                setThumbnailOrientation(int thumbnailOrientation) {
        this.thumbnailOrientation = thumbnailOrientation;
    }

    @Override
    public              void                writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filename);
        dest.writeString(this.name);
        dest.writeLong(this.durationUs);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.thumbnailOrientation);
        dest.writeString(this.coverClipPath);
        dest.writeLong(this.coverClipInTimeUs);
        dest.writeParcelable(this.coverClipColorPattern, flags);
        dest.writeInt(this.aspectRatio);
    }

    //######################################################
    // Parcels support
    
    public static final Parcelable.Creator<ClipInfo> CREATOR = new StateParcelCreator();
}
