/*
 * Deletes a user sticker or particle item from disk and from the activity's library. It then
 * removes the copies kept for the other aspect ratio and reports any timeline clips that now point
 * at missing files. run picks the folder by item type, deleteWithThumbnail removes the folder and
 * its ".png", deleteAspectVariants repeats the delete in the sibling "_9_16" tree, and
 * refreshProjectPanel shows the missing-clips dialog.
 */
package app.editor;

import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.StickerItem2;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.util.ArrayList;

public class DeleteLibraryUnitRunnable implements Runnable {
    public final UnitTagClickHandler handler;
    public final LibraryUnit unit;

    public DeleteLibraryUnitRunnable(UnitTagClickHandler handler, LibraryUnit unit) {
        this.handler = handler;
        this.unit = unit;
    }

    /**
     * Depth-first: children go before their directory, because File.delete fails on a non-empty
     * directory. A null or absent file is ignored.
     */
    public final void deleteRecursively(File file) {
        if (null == file || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Each item is a folder plus a sibling thumbnail named by appending ".png", e.g. ".../Foo" and
     * ".../Foo.png".
     */
    public final void deleteWithThumbnail(String path) {
        deleteRecursively(new File(path));
        deleteRecursively(new File(path + ".png"));
    }

    @Override
    public void run() {
        String folder;
        // Only these two item types have a folder on disk. Any other LibraryUnit returns before
        // anything is deleted or removed.
        if (unit instanceof StickerItem2) {
            folder = ((StickerItem2) unit).getFolderPath();
        } else if (unit instanceof ParticleUnit) {
            folder = ((ParticleUnit) unit).getFolder();
        } else {
            return;
        }
        deleteWithThumbnail(folder);
        EditorActivity.getLibrary(handler.activity).removeItem(unit);

        // The current-orientation copy is gone by now. This step clears the matching copy in the
        // other aspect-ratio tree.
        deleteAspectVariants(folder);
        refreshProjectPanel();
    }

    /**
     * In portrait the parent ends in "_9_16", and cutting that suffix gives the landscape tree.
     * Example: parent ".../stk_9_16" and name "Foo_9_16" delete ".../stk/Foo", "Foo.png",
     * "Foo_16_9" and "Foo_16_9.png". In landscape the portrait tree is the parent plus "_9_16":
     * name "Foo_16_9" becomes "Foo", and ".../stk_9_16/Foo_9_16" and its png are deleted.
     */
    public final void deleteAspectVariants(String folder) {
        File folder2 = new File(folder);
        if (MovieView.isPortrait()) {
            int index = folder2.getParent().lastIndexOf("_9_16");
            if (index != -1) {
                String special = folder2.getParent().substring(0, index);
                if (new File(special).exists()) {
                    String fileName = folder2.getName();
                    int index2 = fileName.lastIndexOf("_9_16");
                    if (index2 != -1) {
                        fileName = fileName.substring(0, index2);
                    }

                    // delete original folder
                    deleteRecursively(new File(special + File.separator + fileName));
                    deleteRecursively(new File(special + File.separator + fileName + ".png"));
                    // delete 16_9 folder
                    deleteRecursively(new File(special + File.separator + fileName + "_16_9"));
                    deleteRecursively(new File(special + File.separator + fileName + "_16_9.png"));
                }
            }
        } else {
            String special = folder2.getParent() + "_9_16";
            if (new File(special).exists()) {
                String fileName = folder2.getName();
                int index2 = fileName.lastIndexOf("_16_9");
                if (index2 != -1) {
                    fileName = fileName.substring(0, index2);
                }

                // delete 9_16 folder
                deleteRecursively(new File(special + File.separator + fileName + "_9_16"));
                deleteRecursively(new File(special + File.separator + fileName + "_9_16.png"));
            }
        }
    }

    /**
     * getMissingFiles lists the timeline clips whose files no longer exist. Only when that list is
     * non-empty does this show the missing-clips dialog (flag false) and refresh the clip editor.
     */
    public final void refreshProjectPanel() {
        TimelineEditor editor = EditorActivity.getTimelineEditor(handler.activity);
        if (editor == null) {
            return;
        }
        ArrayList<String> missingFiles = editor.getMissingFiles();
        if (missingFiles == null || missingFiles.isEmpty()) {
            return;
        }
        handler.activity.showMissingClipsDialog(missingFiles, editor, false);
        EditorActivity.getClipEditor(handler.activity).refresh();
    }
}
