/*
 * Flattens a RoiEffect into an Android Parcel and rebuilds it from one, so the effect can be
 * passed wherever a Parcelable is accepted. Writing emits a presence byte for the effect, then its
 * type and two optional rectangles, each behind its own presence byte and carried by the nested
 * rectangle parcelable. Reading consumes exactly the same fields in the same order, so
 * writeToParcel and the private Parcel constructor must always change together.
 */
package com.torletro.powerdirector.util.cheetah;

import android.os.Parcel;
import android.os.Parcelable;

import com.torletro.effect.model.RoiEffect;

/**
 * Parcelable wrapper for a {@link RoiEffect}.
 */
public class ROIEffectParcelable implements Parcelable {

    public RoiEffect effect;

    public ROIEffectParcelable(RoiEffect effect) {
        this.effect = effect;
    }

    /**
     * Carries one RoiRect as four floats in left, top, right, bottom order.
     */
    private static class ROIParcelable implements Parcelable {
        RoiEffect.RoiRect rect;
        ROIParcelable(RoiEffect.RoiRect rect) { this.rect = rect; }

        /**
         * Reads the floats back in the order writeToParcel wrote them and passes them to the
         * RoiRect constructor in that same order.
         */
        ROIParcelable(Parcel p) {
            float br = p.readFloat();
            float bt = p.readFloat();
            float bri = p.readFloat();
            float brb = p.readFloat();
            rect = new RoiEffect.RoiRect(br, bt, bri, brb);
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(rect.left);
            dest.writeFloat(rect.top);
            dest.writeFloat(rect.right);
            dest.writeFloat(rect.bottom);
        }

        public static final Parcelable.Creator<ROIParcelable> CREATOR = new Parcelable.Creator<ROIParcelable>() {
            @Override
            public ROIParcelable createFromParcel(Parcel p) {
                return new ROIParcelable(p);
            }

            @Override
            public ROIParcelable[] newArray(int size) {
                return new ROIParcelable[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null effect writes only a single 0 byte; otherwise the layout is byte 1, int type,
        // then for each rectangle a presence byte optionally followed by the rectangle.
        boolean hasObject = (effect != null);
        out.writeByte((byte) (hasObject ? 1 : 0));
        if (hasObject) {
            RoiEffect.RoiRect br = effect.firstRect;
            RoiEffect.RoiRect bri = effect.secondRect;

            // A null rectangle is left unwrapped so writeOptionalParcelable records it as absent
            // instead of writing an object.
            ROIParcelable r1 = (br != null ? new ROIParcelable(br) : null);
            ROIParcelable r2 = (bri != null ? new ROIParcelable(bri) : null);
            out.writeInt(effect.type);
            writeOptionalParcelable(out, r1, flags);
            writeOptionalParcelable(out, r2, flags);
        }
    }

    public static final Parcelable.Creator<ROIEffectParcelable> CREATOR = new Parcelable.Creator<ROIEffectParcelable>() {
        @Override
        public ROIEffectParcelable createFromParcel(Parcel p) {
            return new ROIEffectParcelable(p);
        }

        @Override
        public ROIEffectParcelable[] newArray(int size) {
            return new ROIEffectParcelable[size];
        }
    };

    private ROIEffectParcelable(Parcel p) {
        // Only a byte equal to 1 means an effect follows; any other byte yields a null effect and
        // nothing more is read.
        boolean nonNilObj = (p.readByte() == 1);
        if (nonNilObj) {
            int type = p.readInt();
            ROIParcelable r1 = (ROIParcelable)readOptionalParcelable(p);
            ROIParcelable r2 = (ROIParcelable)readOptionalParcelable(p);
            effect = new RoiEffect(type, (r1 != null ? r1.rect : null), (r2 != null ? r2.rect : null));
        } else {
            effect = null;
        }
    }

    private static void writeOptionalParcelable(Parcel out, Parcelable p, int flags) {
        boolean hasObject = (p != null);
        out.writeByte((byte) (hasObject ? 1 : 0));
        if (hasObject) {
            // writeParcelable records the class name ahead of the contents, which lets the reader
            // find ROIParcelable.CREATOR.
            out.writeParcelable(p, flags);
        }
    }

    private static Parcelable readOptionalParcelable(Parcel p) {
        boolean hasObject = (p.readByte() == 1);
        // The loader of this class is used because it also loads the nested ROIParcelable that the
        // writer stored.
        return (hasObject ? p.readParcelable(ROIEffectParcelable.class.getClassLoader()) : null);
    }
}
