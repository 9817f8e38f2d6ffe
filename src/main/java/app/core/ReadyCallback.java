/*
 * FloatingMenu callback that calls the controller's refreshMenu in onBeforeShow, just before the
 * menu is shown.
 */
package app.core;

public class ReadyCallback implements FloatingMenu.Callback {
    public final EditorToolbarController controller;

    public ReadyCallback(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onBeforeShow() {
        controller.refreshMenu();
    }
}
