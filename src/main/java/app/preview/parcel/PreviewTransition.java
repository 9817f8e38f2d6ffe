/*
 * Carries a RoiSetting across a Parcel as a presence byte, then its type int, then begin and end
 * rectangles each wrapped in PreviewRect. writeToParcel and the Parcel constructor must keep this
 * field order in step. PreviewTransitionCreator is the CREATOR that calls that constructor.
 */
package app.preview.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.timeline.RoiSetting;

public class PreviewTransition implements Parcelable {

    public static final Parcelable.Creator<PreviewTransition> CREATOR = new PreviewTransitionCreator();

    public RoiSetting transition;

    public RoiSetting getTransition() {
        return transition;
    }

    /**
     * A leading flag byte lets null be written, since readNullableParcelable reads the flag before
     * deciding whether a parcelable follows.
     */
    public static void writeNullableParcelable(Parcel dest, Parcelable value, int flags) {
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(value, flags);
        }
    }

    public static Parcelable readNullableParcelable(Parcel in) {
        return in.readByte() == (byte) 1
                ? in.readParcelable(PreviewTransition.class.getClassLoader()) : null;
    }

    public PreviewTransition(RoiSetting transition) {
        this.transition = transition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Flag 0 means no transition, and nothing else is written.
        out.writeByte((byte) (transition == null ? 0 : 1));

        if (transition != null) {
            RoiSetting.FloatRect beginRect = transition.getBeginRoi();
            RoiSetting.FloatRect endRect = transition.getEndRoi();
            // Missing rectangles are written as null rather than wrapped, so a PreviewRect never
            // holds a null rect.
            PreviewRect begin = beginRect != null ? new PreviewRect(beginRect) : null;
            PreviewRect end = endRect != null ? new PreviewRect(endRect) : null;
            out.writeInt(transition.getType());
            writeNullableParcelable(out, begin, flags);
            writeNullableParcelable(out, end, flags);
        }
    }

    public PreviewTransition(Parcel in) {
        if (in.readByte() == (byte) 1) {
            int type = in.readInt();
            PreviewRect begin = (PreviewRect) readNullableParcelable(in);
            PreviewRect end = (PreviewRect) readNullableParcelable(in);
            // All fields are read even when a rectangle is null, which keeps the parcel position
            // right; a transition missing either rectangle comes back as null.
            transition = (begin == null || end == null) ? null :
                    new RoiSetting(type, begin.getRect(), end.getRect());
        } else {
            transition = null;
        }
    }

    static class PreviewRect implements Parcelable {

        public final Parcelable.Creator<PreviewRect> creator = new PreviewRectCreator(this);

        /**
         * This static CREATOR is the field Parcel looks up when readParcelable rebuilds a
         * PreviewRect.
         */
        public static final Parcelable.Creator<PreviewRect> CREATOR = new PreviewRectCreator(null);

        public RoiSetting.FloatRect rect;

        public RoiSetting.FloatRect getRect() {
            return rect;
        }

        public PreviewRect(RoiSetting.FloatRect rect) {
            this.rect = rect;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Written as left, top, right, bottom; the Parcel constructor reads them back in that
            // same order.
            out.writeFloat(rect.getLeft());
            out.writeFloat(rect.getTop());
            out.writeFloat(rect.getRight());
            out.writeFloat(rect.getBottom());
        }

        public PreviewRect(Parcel in) {
            float l = in.readFloat();
            float t = in.readFloat();
            float r = in.readFloat();
            float b = in.readFloat();
            rect = new RoiSetting.FloatRect(l, t, r, b);
        }

    }

}
