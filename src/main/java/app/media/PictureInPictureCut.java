/*
 * Cut with an additional timed blending effect, which starts null and is printed alongside the
 * usual cut fields.
 */
package app.media;

public class PictureInPictureCut extends Cut {
    public TimedEffect blendingEffect = null;

    public void setBlendingEffect(TimedEffect effect) {
        blendingEffect = effect;
    }

    public TimedEffect getBlendingEffect() {
        return blendingEffect;
    }

    @Override
    public String toString() {
        return "[CutPInP " + this.hashCode() + ", mMedia=" + media +
                ", TimelineTime " + timelineStart + " ~ " + timelineEnd +
                ", MediaTime " + mediaStart + " ~ " + mediaEnd +
                ", BlendingEffect " + blendingEffect + "]";
    }
}
