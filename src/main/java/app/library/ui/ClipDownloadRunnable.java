package app.library.ui;

import app.diagnostics.FileUtils;
import app.download.task.DownloadTask;
import app.editor.items.SoundClipUnit;
import app.network.NetworkManager;

import java.net.URI;

/**
 * Starts a clip's download into its temp file; the callback decrypts it into the clip file. The
 * task is kept in the shared map so a recycled row can pick it up again.
 */
public class ClipDownloadRunnable implements Runnable {
    public final SoundClipLibraryFragment owner;
    public final ItemBinder.ItemViewHolder<SoundClipUnit> holder;
    public final boolean andImport;

    public ClipDownloadRunnable(SoundClipLibraryFragment owner, ItemBinder.ItemViewHolder<SoundClipUnit> holder, boolean andImport) {
        this.owner = owner;
        this.holder = holder;
        this.andImport = andImport;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        SoundClipUnit clip = holder.item;
        FileUtils.ensureDirectory(clip.getFolderFile());
        NetworkManager manager = NetworkManager.getInstance();
        DownloadTask task = new DownloadTask(manager, URI.create(clip.getSourcePath()), clip.getTempFile(),
                owner.createDownloadCallback(holder, (SoundClipLibraryFragment.ClipHolder) holder.tag, andImport));
        clip.setClipInfo(task);
        SoundClipLibraryFragment.accessDownloadTasks().put(clip.getSourcePath(), task);
        manager.addTask(task);
        owner.notifyDataSetChanged();
    }
}
