/*
 * Declares an empty class with no fields or methods.
 */
package app.player.surface;

public class EmptyMarker {
}
