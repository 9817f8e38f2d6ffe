/*
 * Orders library units by title with String.compareTo, which is case-sensitive; compare does not
 * use the owner.
 */
package app.library.ui;

import java.util.Comparator;

import app.editor.items.LibraryUnit;

public class ItemComparator implements Comparator<LibraryUnit> {
    public final SortItemsRunnable owner;

    public ItemComparator(SortItemsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public int compare(LibraryUnit lhs, LibraryUnit rhs) {
        // A null title on the left side throws NullPointerException.
        return lhs.getTitle().compareTo(rhs.getTitle());
    }
}
