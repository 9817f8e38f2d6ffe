/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package app.ui.dialog;

public class ResizeSwitchMap {}
