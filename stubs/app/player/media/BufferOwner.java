// Stand-in for the vendor media SDK's BufferOwner: the marker type of objects that hold a decoded
// frame buffer (app.player.surface.ReusableBuffer names its own members).
package app.player.media;

public interface BufferOwner {
}
