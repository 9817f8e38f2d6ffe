/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.effect.adjust;

public class ParamLayoutPlaceholder { }
