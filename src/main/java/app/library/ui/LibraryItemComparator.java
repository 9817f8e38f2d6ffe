/*
 * Orders sound clips by their new flag first, then by file base name.
 */
package app.library.ui;

import app.editor.items.SoundClipUnit;

import java.util.Comparator;

public class LibraryItemComparator implements Comparator<SoundClipUnit> {
    private final SoundClipLibraryFragment adapter;

    public LibraryItemComparator(SoundClipLibraryFragment adapter) {
        this.adapter = adapter;
    }

    public int compare(SoundClipUnit data, SoundClipUnit data2) {
        // The booleans are compared as the strings "false" and "true". Because "false" sorts
        // first, clips not flagged new come before new ones.
        int newFlagOrder = String.valueOf(data.isNewFlag()).compareTo(String.valueOf(data2.isNewFlag()));
        if (newFlagOrder != 0) {
            return newFlagOrder;
        }
        return data.getFileBase().compareTo(data2.getFileBase());
    }
}
