/*
 * Orders tab entries alphabetically by name, ignoring case. The stored owner plays no part in the
 * comparison.
 */
package app.library.ui;

import java.util.Comparator;

/**
 * Compares tab entries by name, ignoring case.
 */
public class NameComparator implements Comparator<LibraryTabs.TabEntry> {
    public final LibraryTabs.TabOwner owner;

    public NameComparator(final LibraryTabs.TabOwner info) {
        owner = info;
    }

    @Override
    public int compare(final LibraryTabs.TabEntry tab1, final LibraryTabs.TabEntry tab2) {
        return tab1.name.compareToIgnoreCase(tab2.name);
    }
}
