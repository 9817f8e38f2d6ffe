/*
 * Runnable that, when run, appends every element of the captured list to the settingType
 * collection of the given ProduceSettingsLoadCallback.
 */
package app.ui.dialog;

import java.util.ArrayList;

public class AppendItemsRunnable implements Runnable {
    public final ProduceSettingsLoadCallback holder;
    public final ArrayList items;

    public AppendItemsRunnable(ProduceSettingsLoadCallback holder, ArrayList items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void run() {
        this.holder.settingType.addAll(this.items);
    }
}
