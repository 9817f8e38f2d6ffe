/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package media.playback;

public class NoOpTag {
}
