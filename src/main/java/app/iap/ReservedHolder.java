/*
 * Declares no fields, methods or constructors of its own.
 */
package app.iap;

public class ReservedHolder {
}
