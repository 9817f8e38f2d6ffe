/*
 * An empty class that declares no fields or methods.
 */
package app.media.render;

public class Placeholder {
}
