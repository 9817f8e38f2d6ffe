/*
 * Orders template folders so that names found in either the default or the 1x1 resource map come
 * first. Within each group, names sort ignoring case. For example, a mapped folder zeta sorts
 * before an unmapped alpha, and alpha and Beta in the same group sort alpha, then Beta.
 */
package app.library.ui;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {
    public final CloudStickerLibrary owner;

    public FileNameComparator(CloudStickerLibrary owner) {
        this.owner = owner;
    }


    // require non-null for both params
    @Override
    public int compare(File lhs, File rhs) {
        int ldo = 0;
        if (CloudStickerLibrary.getDefaultResources().containsKey(lhs.getName())
            || CloudStickerLibrary.get1x1Resources().containsKey(lhs.getName())) {
            ldo = 1;
        }
        int rdo = 0;
        if (CloudStickerLibrary.getDefaultResources().containsKey(rhs.getName())
            || CloudStickerLibrary.get1x1Resources().containsKey(rhs.getName())) {
            rdo = 1;
        }
        if (ldo != 0  && rdo == 0) {
            return -1; // default or 1x1 comes first
        } else if (ldo == 0 && rdo != 0) {
            return 1; // default or 1x1 comes first
        } else { // sort by file name
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
