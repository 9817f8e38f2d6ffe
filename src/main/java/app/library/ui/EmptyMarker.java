/*
 * Empty class with no fields or methods; it only provides a type.
 */
package app.library.ui;

public class EmptyMarker {
}
