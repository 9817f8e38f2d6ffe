package com.torletro.powerdirector.rooms.library;

import android.widget.AdapterView;

/**
 * Once the new library has loaded, swaps it in at the position of folderPath.
 */
public final class FolderLibrary$1 implements OnLibraryLoadedListener {

    final FolderLibrary library;
    final String folderPath;

    public FolderLibrary$1(FolderLibrary library, String folderPath) {
        this.library = library;
        this.folderPath = folderPath;
    }

    @Override
    public final void onLibraryLoaded(BaseLibrary<?> baseLibrary) {
        // check by folder path to find the position
        int position = baseLibrary.indexOfPath(folderPath);
        // Nothing is replaced if the path is not found or the folder library has no listener.
        if (library.folderListener != null && position != AdapterView.INVALID_POSITION) {
            library.folderListener.replaceLibrary(baseLibrary, position);
        }
    }
}
