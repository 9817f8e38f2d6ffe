/*
 * Orders content entries by name with case-sensitive String.compareTo. For example, "Zoo" sorts
 * before "apple".
 */
package app.library.ui;

import app.iap.ContentInfo;

import java.util.Comparator;

public class ResourceNameComparator implements Comparator<ContentInfo> {
    private final SoundClipLibraryFragment fragment;

    public ResourceNameComparator(SoundClipLibraryFragment fragment) {
        this.fragment = fragment;
    }

    public int compare(ContentInfo data, ContentInfo data2) {
        return data.name.compareTo(data2.name);
    }
}
