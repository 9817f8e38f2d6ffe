package app.converter.stabilize.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Data to send through cross process communication for conversion requests. */
public class ConverterRequest implements Parcelable {
    /** The root folder name on external storage to put converted files. */
    public final String folder;
    /** The sub folder name on external storage to put converted files. */
    public final String name;
    public final String path;
    /** The extra type to invoke video conversion options. */
    public final int type;
    /**
     * Both are -1 when the builder's setters are not called.
     */
    public final long startTime;
    public final long endTime;

    /** Factory to create instances from same base type. */
    public static final Parcelable.Creator<ConverterRequest> CREATOR = new ConverterRequestCreator();

    /**
     * Obtains an instance from Parcel.
     * @param source The Parcel object to retrieve data and set fields.
     */
    public ConverterRequest(Parcel source) {
        // The read order must match writeToParcel exactly: three strings, one int, then two longs.
        // Reordering either side shifts every later field.
        folder = source.readString();
        name = source.readString();
        path = source.readString();
        type = source.readInt();
        startTime = source.readLong();
        endTime = source.readLong();
    }

    /** Obtains a builder instance with the choice of required parameters. */
    public static final class Builder {
        public final String folder;
        public final String name;
        public final String path;
        public int type;
        public long startTime;
        public long endTime;

        /**
         * Initializes a builder instance with the required file path of video.
         * @param folder The root folder name on external storage to put
         *        converted files.
         * @param name The sub folder name on external storage to put converted
         *        files.
         * @param path The real path of specified file to be converted.
         */
        public Builder(String folder, String name, String path) {
            // -1 marks type, start and end as unset; build() passes them on unchanged.
            this.type = -1;
            this.startTime = -1;
            this.endTime = -1;
            this.folder = folder;
            this.name = name;
            this.path = path;
        }

        /** Sets the extra type to invoke video conversion options. */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStartTime(long start) {
            this.startTime = start;
            return this;
        }

        public Builder setEndTime(long end) {
            this.endTime = end;
            return this;
        }

        /** Obtains an request instance with the specified parameters. */
        public  ConverterRequest build() {
            return new ConverterRequest(folder, name, path, type, startTime, endTime);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /* Write each field to communicate with other processes. */
        dest.writeString(folder);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    /**
     * Obtains an instance with the specified parameters in builder.
     * @param folder The root folder name on external storage to put converted
     *        files.
     * @param name The sub folder name on external storage to put converted
     *        files.
     * @param path The real path of specified file to be converted.
     * @see Builder#build()
     */
    public ConverterRequest(String folder, String name, String path, int type, long start, long end) {
        // This constructor and the Parcel one must assign the same six fields.
        this.folder = folder;
        this.name = name;
        this.path = path;
        this.type = type;
        this.startTime = start;
        this.endTime = end;
    }
}
