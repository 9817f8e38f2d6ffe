/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package app.project.ui;

public class UnusedPlaceholder
{
}
