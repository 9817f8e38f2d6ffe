package app.ui.colorpreset;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import glfx.param.Effect;
import app.effect.adjust.EffectAdjustFragment;
import app.effect.model.ColorPresetItem;
import app.iap.TemplateParser;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColorPresetAdapter extends FlexibleAdapter<AbstractFlexibleItem<? extends FlexibleViewHolder>> {
    public Activity activity;
    public EffectAdjustFragment.PresetListener callback;
    public int scrollOffset;
    public boolean editMode;

    /**
     * Starts with a null preset, so checks on selectedPreset.getPreset() != null can tell that
     * nothing real is selected yet.
     */
    public ColorPresetItem2 selectedPreset = new ColorPresetItem2(null);

    public ColorPresetAdapter(List<AbstractFlexibleItem<? extends FlexibleViewHolder>> itemList, Object lifetime,
                       Activity activity, EffectAdjustFragment.PresetListener callback) {
        super(itemList, lifetime);
        this.callback = callback;
        this.activity = activity;
    }

    public void setEditMode(boolean val) {
        // Returning on an unchanged value avoids rebinding every row.
        if (editMode == val) {
            return;
        }
        // Update the colorpreset group views to display the edit button accordingly
        editMode = val;
        // The CHANGE payload lets preset rows skip their redraw, while group rows still update
        // their delete button.
        notifyItemRangeChanged(0, getItemCount(), Payload.CHANGE);
        if (editMode) {
            collapseAll();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Moves the selection indicator to the default preset and scrolls to it.
     */
    public void resetSelection() {
        selectDefaultPreset(true);
    }

    /**
     * Selects the default preset at position 1.
     * @param scroll Whether to scroll to the selected preset or not
     */
    public void selectDefaultPreset(boolean scroll){

        // Position 1 is taken as the default preset. The cast fails if another item type sits
        // there.
        ColorPresetItem2 presetItem = (ColorPresetItem2) getItem(1);
        applySelection(presetItem, 1, scroll);

        collapseAll();
    }

    /**
     * <p>Find the specified colorPreset and scroll there.</p>
     *
     * @param scrollPresetId The target presetID
     */
    public void selectPresetByKey(int scrollPresetId) {
        // Passing a real id makes selectPreset match by tier and ignore the name and effect id.
        ColorPresetAdapter.this.selectPreset(null, null, scrollPresetId);
    }

    public void setScrollOffset(int scrollOffset){ this.scrollOffset = scrollOffset; }
    /**
     * <p>Find the specified colorPreset and scroll there.</p>
     *
     * @param scrollID   The targeted effect ID to search for in the preset list
     * @param presetName The targeted preset name to search for in the preset list
     */
    public void selectPresetByName(final String scrollID, final String presetName) {
        // -1 makes selectPreset match normal presets by effect id and premium presets by file
        // name.
        ColorPresetAdapter.this.selectPreset(scrollID, presetName, -1);
    }

    public final void selectPreset(final String scrollID, final String presetName,
                              final int scrollPresetId) {

        final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> modelList = getCurrentItems();

        // Go through each group
        for (int i = 0; i < modelList.size(); i++) {

            AbstractFlexibleItem<? extends FlexibleViewHolder> group = modelList.get(i);
            if (!(group instanceof ColorPresetGroupItem)) {
                continue;
            }

            // Go through each item in the group, searching for the target scrollID or Preset Name
            List<AbstractFlexibleItem> children = ((eu.davidea.flexibleadapter.items.AbstractExpandableItem) group).getSubItems();
            for (int j = 0; j < children.size(); j++) {

                AbstractFlexibleItem colorPresetItem = children.get(j);
                if (!(colorPresetItem instanceof ColorPresetItem2)) {
                    continue;
                }

                // If the target was found, apply the parent group's selection
                ColorPresetItem2 childPresetItem = (ColorPresetItem2) colorPresetItem;
                ColorPresetItem preset = childPresetItem.getPreset();

                boolean foundPreset;
                // -1 selects matching by name or effect id, so a tier of -1 can never be looked up
                // by id.
                if (scrollPresetId == -1) {
                    Effect effect = preset.getEffect();
                    if (effect == null) {
                        foundPreset = false;
                    } else {
                        // A non-premium preset can only match on effect id and a premium one only
                        // on name, never both.
                        boolean isMatchingEffectID = !preset.isPremium() && scrollID != null && scrollID.equals(effect.getID());
                        boolean isMatchingPresetName = preset.isPremium() && presetName != null && presetName.equals(preset.getPresetName());

                        foundPreset = isMatchingEffectID || isMatchingPresetName;
                    }
                } else {
                    foundPreset = preset.getTier() == scrollPresetId;
                }
                if (foundPreset) {
                    ((ColorPresetGroupItem) group).setSelected(false);
                    expand(i, true);
                    // The position is group index + child index + 1, e.g. child 2 of group 3 gives
                    // 6.
                    selectPresetAt(childPresetItem, i + j + 1); // Update selection indicator
                    // Stops at the first match, so later duplicates are never selected.
                    return;
                }
            }
        }

        // Else, if we have a custom file that is no longer in disk, fall back to default.
        String presetDir = App.getColorPresetDir();
        File file = new File(presetDir);
        File preset = new File(presetDir + File.separator + presetName);
        // If the named file still exists in the preset dir, the current selection is left as it
        // is.
        if (file.exists() && preset.exists()) {
            return;
        } else if (presetName != null) {
            // Warns only when a name was given. A lookup by id with no match falls back without a
            // message.
            App.showLongToast(App.getInstance().getString(R.string.color_preset_warning_use_default_preset, presetName));
        }
        resetSelection();
    }

    public void selectPresetAt(ColorPresetItem2 newPreset, int newPos) {
        applySelection(newPreset, newPos, true);
    }

    public void applySelection(ColorPresetItem2 newPreset, int newPos, boolean scroll) {
        // The old item is cleared and repainted before selectedPreset is replaced. Swapping the
        // order would repaint the new row twice and leave the old one marked.
        selectedPreset.setSelected(false);
        newPreset.setSelected(true);
        // Change selected preset model
        notifyItemChanged(getGlobalPositionOf(selectedPreset), Payload.SELECTION); // Update previously selected
        notifyItemChanged(newPos, Payload.SELECTION); // Update currently selected

        selectedPreset = newPreset; // set globally selected preset
        if (scroll) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            // Applies the offset last stored by setScrollOffset.
            mLayoutManager.scrollToPositionWithOffset(newPos, scrollOffset);
        }
    }

    public void removeTrailingDivider() {
        final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> modelList = getCurrentItems();

        // If the last group ends with a Divider, then remove it
        AbstractFlexibleItem lastItem = modelList.get(modelList.size() - 1);
        if (lastItem instanceof ColorPresetGroupItem) {
            eu.davidea.flexibleadapter.items.AbstractExpandableItem lastGroupItem = (ColorPresetGroupItem) lastItem;
            // Last child of the final group. A divider there would trail after the last group, so
            // it is removed.
            int position = lastGroupItem.getSubItemsCount() - 1;
            AbstractFlexibleItem item = (AbstractFlexibleItem) lastGroupItem.getSubItem(position);
            if (item instanceof DividerItem) {
                lastGroupItem.removeSubItem(position);
            }
        }
    }

    /**
     * Deletes presets from the recyclerview based on whether their files exist on disk
     */
    public void pruneMissingPresets() {
        // Looked up before any removal, because once pruned the selected preset may no longer be
        // found.
        eu.davidea.flexibleadapter.items.AbstractExpandableItem selectedGroupItem = (ColorPresetGroupItem) getExpandableOf(selectedPreset);
        collapseAll();

        List<Integer> indicesToDelete = new ArrayList<>();
        boolean pruned = false;
        final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> modelList = getCurrentItems();

        // Go through each group
        for (int i = 0; i < modelList.size(); ++i) {
            AbstractFlexibleItem groupRecycler = modelList.get(i);
            if (!(groupRecycler instanceof ColorPresetGroupItem)) {
                continue;
            }

            // Delete the item from the recycler view if the preset doesn't exist
            List<AbstractFlexibleItem> presetList = ((ColorPresetGroupItem) groupRecycler).getSubItems();
            // Removing through the iterator keeps the loop valid while the list shrinks.
            Iterator<AbstractFlexibleItem> iterator = presetList.iterator();
            while (iterator.hasNext()) {
                AbstractFlexibleItem recyclerItem = iterator.next();
                if (recyclerItem instanceof ColorPresetItem2) {
                    ColorPresetItem preset = ((ColorPresetItem2) recyclerItem).getPreset();
                    String presetName = preset.getPresetName();
                    // Presets without a file name are never pruned.
                    if (presetName == null) {
                        continue;
                    }

                    // A named preset stays only while its file exists under the template temp dir.
                    String fileName = TemplateParser.getTempDir() + File.separator + presetName;
                    File file = new File(fileName);
                    if (!file.exists()) {
                        iterator.remove();
                        pruned = true;
                    }
                }
            }

            // If a group is empty (or only needs to display a divider) then remove the group
            if (presetList.size() == 0 || (presetList.size() == 1 && presetList.get(0) instanceof DividerItem)) {
                indicesToDelete.add(i);
            }
        }

        // Defer deletions to prevent interfering the previous loop
        removeItems(indicesToDelete);

        // The selection is only revisited when some preset was removed and a real preset was
        // selected.
        if (pruned && selectedPreset.getPreset() != null) {
            // If the selected preset was deleted, then fall back to default preset
            boolean empty = selectedGroupItem == null
                            || ! contains(selectedGroupItem)
                            || ! selectedGroupItem.getSubItems().contains(selectedPreset);
            if (empty) {
                resetSelection();
            } else {
                // Ensure groups no longer contain references to the previous UI
                expand(selectedGroupItem);
                selectPresetAt(selectedPreset, getGlobalPositionOf(selectedPreset));
            }
        }
    }


    public void showDeleteDialog(ColorPresetGroupItem model) {
        // The dialog is created before the listeners so that both can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_modify_project_name_dialog, null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        titleView.setText(R.string.delete_project);

        TextView warningTextView = (TextView) dialogView.findViewById(R.id.contents_header);
        warningTextView.setText(activity.getString(R.string.delete_effect_pack_warning,
                model.getPreset().getCaption(), model.getCount()));
        warningTextView.setGravity(Gravity.CENTER);

        // The rename dialog layout is reused here, with its edit box hidden.
        dialogView.findViewById(R.id.text_edit_dialog_editbox).setVisibility(View.GONE);

        dialogView.findViewById(R.id.cancel_text)
                .setOnClickListener(new CancelDeleteListener(this, dialog));
        dialogView.findViewById(R.id.ok_text).
                setOnClickListener(new ConfirmDeleteListener(this, model, dialog));

        dialog.setView(dialogView);
        dialog.show();
    }

    public static void delegateDelete(ColorPresetAdapter adapter, ColorPresetGroupItem model) {
        adapter.handleDelete(model);
    }

    public final void handleDelete(ColorPresetGroupItem model) {
        // With a null directory or a failed delete, the list is left unchanged and an error is
        // only logged.
        if (model.getDirectory() != null && deleteRecursively(model.getDirectory())) {
            // If the deleted group held the selection, the default is picked without scrolling and
            // the callback gets it before the group is removed.
            if (model.getSubItems().contains(selectedPreset)) {
                selectDefaultPreset(false);
                callback.onPresetPicked(selectedPreset);
            }
            removeItem(getGlobalPositionOf(model));
            // Removing the last group can leave the new last group ending in a divider.
            removeTrailingDivider();
            // Edit mode ends once no premium group is left to delete.
            if (!hasHighlightedGroup()) {
                setEditMode(false);
            }
        } else {
            Log.e("ColorPresetAdapter", "handleDelete error");
        }
    }

    public final boolean hasHighlightedGroup() {
        List<AbstractFlexibleItem<? extends FlexibleViewHolder>> modelList = getCurrentItems();
        for (AbstractFlexibleItem<? extends FlexibleViewHolder> recyclerItem : modelList) {
            if (! (recyclerItem instanceof ColorPresetGroupItem)) {
                continue;
            }
            ColorPresetGroupItem groupItem = (ColorPresetGroupItem) recyclerItem;
            if (groupItem.getPreset().isPremium()) {
                return true;
            }
        }
        return false;
    }

    public final boolean deleteRecursively(File directory) {
        // Children go first because a directory must be empty before it can be deleted. Only the
        // top-level delete result is returned.
        if (directory.isDirectory())
            for (File file : directory.listFiles())
                deleteRecursively(file);
        return directory.delete();
    }
}
