/*
 * Turns the template list response into preset items. Each template either reuses the owner's
 * cached item or is built new, registered in that cache and given a purchase id file. Its SKU is
 * then set to NOT_READY in the shared lock-state map, and the item is posted to the main thread to
 * be added. After the loop, the load callback completes and loading ends. Errors show a network
 * toast and end loading, as a cancel does.
 */
package app.library.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.account.AccountState;
import app.iap.Clip;
import app.iap.TemplateParser;
import app.iap.VideoItem;
import app.editor.items.ColorPresetItem;
import app.editor.items.LockableItem;
import app.net.fonts.ApiError;
import app.net.fonts.TemplateListResponse;
import app.net.fonts.TidListTask;
import app.diagnostics.StringUtils;

/**
 * Builds preset items from the loaded template list
 */
public class ItemListListener implements TidListTask.TidListCallback {
    public final LoadCallback callback;
    public final LibraryAdapter3 owner;

    public ItemListListener(LibraryAdapter3 owner, LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Writes the purchase id file into the preset folder when it is missing
     * @param item
     */
    public final void writePurchaseId(ColorPresetItem item) {
        // Free presets need no purchase id file, and a null item is ignored.
        if (item == null || item.isFreePreset()) {
            return;
        }
        String dirPath = TemplateParser.getTempDir() + File.separator + item.getPresetPath();
        // The file is written only into a preset folder that already exists.
        if (!new File(dirPath).exists()) {
            return;
        }
        File idFile = new File(dirPath + File.separator + "purchase.id");
        // An existing file is kept, so repeated loads write the SKU only once.
        if (idFile.exists()) {
            return;
        }
        try {
            FileOutputStream out = null;
            // The inner finally closes the stream even when the write fails. The outer catch logs
            // any failure, including one from close, so the loop carries on.
            try {
                out = new FileOutputStream(idFile);
                out.write(item.getSku().getBytes());
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            Log.e("CLColorPresetLib", e.toString());
        }
    }

    @Override
    public void error(ApiError e) {
        Log.d("CLColorPresetLib", e.toString());
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
        owner.finishLoading();
    }

    @Override
    public void onResult(TemplateListResponse response) {
        if (owner.isReleased()) {
            return;
        }
        ArrayList<VideoItem> presetList = response.getTemplates();
        if (presetList != null && presetList.size() > 0 && !owner.isPending()) {
            for (VideoItem video : presetList) {
                if (owner.isReleased()) {
                    return;
                }
                ColorPresetItem item;
                // Templates seen in an earlier load reuse their cached item, so no duplicate is
                // built and the restriction check below does not apply to them.
                if (owner.getKeys().contains(video.getId())) {
                    item = (ColorPresetItem) owner.getItemsByKey().get(video.getId());
                } else {
                    ArrayList<Clip> clips = video.getClips();
                    ArrayList<String> mimeTypes = new ArrayList<>();
                    for (Clip clip : clips) {
                        mimeTypes.add(clip.getMimeType());
                    }
                    String category = video.getResolution();
                    // For a restricted account, templates with a non-empty resolution value are
                    // skipped and never enter the cache or the list.
                    if (category != null && !category.isEmpty() && AccountState.isRestricted()) {
                        continue;
                    }
                    // The sixth argument is the template's duration value or, when that is null,
                    // what getUrlById returns for its path.
                    item = new ColorPresetItem(video.getDisplayName(), mimeTypes, video.getId(),
                            video.getClipPath(0), video.getResolution(), video.getDuration() != null
                            ? video.getDuration() : VideoItem.getUrlById(video.getPath()), video.getCodec(),
                            video.getCategory(), clips, video.getPath(), false);
                    owner.getKeys().add(video.getId());
                    owner.getItemsByKey().put(video.getId(), item);
                    writePurchaseId(item);
                }
                String key = item.getSku();
                // Items without a SKU get no lock-state entry.
                if (key != null && !StringUtils.isEmpty(key)) {
                    LibraryAdapter3.getLockStates().put(item.getSku(), LockableItem.LockState.NOT_READY);
                }
                // Each item goes to the main thread in its own task rather than being added from
                // this callback.
                App.runOnMainThread(new AddItemRunnable(this, item));
            }
        }
        // Also reached when the list is empty or the owner is pending, so the callback completes
        // unless the owner was released.
        callback.onComplete();
        owner.finishLoading();
    }

    @Override
    public void onCancel(Void param) {
        owner.finishLoading();
    }
}
