/*
 * Declares a public interface with no methods.
 */
package app.player.surface;

public interface FrameObserver {
}
