/*
 * Empty class with no fields, methods or declared constructor.
 */
package app.iap;

public class EmptyStubB {
}
