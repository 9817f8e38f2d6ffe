/*
 * Mutable float holder, starting at zero, that the listener shares with its handlers through
 * DragHost.
 */
package app.timeline.dragdrop;

public class DragOffset {
    private float offset = 0;

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getOffset() {
        return this.offset;
    }
}
