// Stand-in for the vendor media SDK's FrameSink: the marker type of objects that draw over the
// video frames (app.player.surface.OverlayDrawer names its own members).
package app.player.media;

public interface FrameSink {
}
