/*
 * Declares an empty class with no fields or methods.
 */
package app.gl.render;

public class PlaneArgs {
}
