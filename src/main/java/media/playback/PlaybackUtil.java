/*
 * Declares an empty class that has no members at all.
 */
package media.playback;

public class PlaybackUtil {
}
