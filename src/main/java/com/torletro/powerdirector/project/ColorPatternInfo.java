/*
 * Wraps a ColorValue for a cover clip's color pattern so it can go through Gson and Android
 * parcels. writeToParcel writes a presence flag, 1 or 0, and then the color only when present. The
 * Parcel constructor reads the flag and, on any nonzero value, reads the color into a new
 * ColorValue; otherwise it leaves the field null.
 */
package com.torletro.powerdirector.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.torletro.effects.color.ColorValue;
import com.google.gson.annotations.SerializedName;

public class ColorPatternInfo implements Parcelable {
    @SerializedName("colorPatternEffect")
    public ColorValue colorPatternEffect;

    public ColorPatternInfo(ColorValue colorPatternEffect) {
        this.colorPatternEffect = colorPatternEffect;
    }

    /**
     * Builds a fresh ColorValue when one was written. Only its color int crosses the parcel.
     */
    public ColorPatternInfo(Parcel in) {
        if (in.readInt() != 0) {
            colorPatternEffect = new ColorValue();
            colorPatternEffect.color = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag lets a null effect round-trip as null instead of turning into a ColorValue with
        // color 0.
        dest.writeInt(colorPatternEffect != null ? 1 : 0);
        if (colorPatternEffect != null) {
            dest.writeInt(colorPatternEffect.color);
        }
    }

    public static final Parcelable.Creator<ColorPatternInfo> CREATOR = new Parcelable.Creator<ColorPatternInfo>() {
        public ColorPatternInfo createFromParcel(Parcel in) {
            return new ColorPatternInfo(in);
        }

        public ColorPatternInfo[] newArray(int size) {
            return new ColorPatternInfo[size];
        }
    };
}
