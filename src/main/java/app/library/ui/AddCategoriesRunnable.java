/*
 * Turns a category map into tiles on the given fragment, one add call per category, when run.
 */
package app.library.ui;

import app.editor.items.SoundClipUnit;

import java.util.Map;

/**
 * Adds the category tiles, in the map's order, on the main thread.
 */
public class AddCategoriesRunnable implements Runnable {
    public final SoundClipLibraryFragment owner;
    public final Map<String, SoundClipUnit.ClipCategoryUnit> categories;

    public AddCategoriesRunnable(SoundClipLibraryFragment owner, Map<String, SoundClipUnit.ClipCategoryUnit> categories) {
        this.owner = owner;
        this.categories = categories;
    }

    @Override
    public void run() {
        // The order of the map's values() decides the tile order. An empty map adds nothing, and
        // nothing here skips repeated categories.
        for (SoundClipUnit.ClipCategoryUnit category : categories.values()) {
            owner.add(category);
        }
    }
}
