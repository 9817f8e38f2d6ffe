/*
 * Wraps a LibraryUnit as a Callable so its loadDrawable can run as a deferred task; call only
 * delegates.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Callable;

public class DrawableLoader implements Callable<Drawable> {
    public final LibraryUnit unit;

    public DrawableLoader(LibraryUnit unit) {
        this.unit = unit;
    }

    @Override
    public Drawable call() {
        return unit.loadDrawable();
    }
}
