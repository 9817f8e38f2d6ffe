/*
 * Base adapter for a library list: it binds each unit through a pluggable holder factory, tracks a
 * single selected position and its unit, and shows a rotating waiting cursor while content loads.
 * The constructor subscribes to UNIT_SELECTED and TIMELINE_SCROLLING on the event bus, and release
 * must be called to unregister them and drop the context, view and binder references. Selection
 * flows from onItemClick or onItemSelected into selectItem, which rebinds the old and new row
 * views and dispatches UNIT_SELECTED with the shared selection state. A long press starts a drag
 * carrying the unit, and buildOptionsDialog builds a preview or upgrade dialog from a unit's
 * product data.
 */
package app.library.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.editor.BaseActivity;
import app.editor.EventBus;
import app.editor.items.ColorPresetItem;
import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;
import app.editor.items.SoundClipUnit;
import app.iap.ItemBase;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.PreviewDialog;
import app.ui.dialog.ProgressHud;
import app.ui.dialog.UpgradeDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

public abstract class LibraryAdapter<T extends LibraryUnit> extends ArrayAdapter<T> implements LibraryPageAdapter{
    /**
     * One rotation loaded by the static block and shared by the waiting cursor of every adapter
     * instance.
     */
    public static Animation waitingAnimation;
    /**
     * Holds the selected unit and its view; isLoading reports true whenever its data is non-null.
     */
    public final ItemBase selectionState;
    public final EventBus.Callback unselectCallback;
    /**
     * Registered in the constructor and unregistered in release; the same array is used both
     * times, so the two calls match.
     */
    public final EventBus.Subscriber[] itemListeners;
    /**
     * Creates the per-row binder; while it is null, getView returns null and bindItemView does
     * nothing. It is set by setHolderFactory and cleared by release.
     */
    public HolderFactory<T> unitBinder;
    @Deprecated
    public View.OnClickListener itemClickListener;
    /**
     * -1 means nothing is selected; it is compared with row positions in getView, selectItem and
     * the click handlers.
     */
    public int selectedPosition;
    /**
     * List set by attachTo; invalidateData uses it to clear the selection.
     */
    public AdapterView<?> attachedView;
    public BaseActivity context;
    /**
     * Handler that holds delayedRunnable; both hide paths remove the runnable and null this field
     * together.
     */
    public Handler handler;
    public Runnable delayedRunnable;
    public final View waitingCursor;

    static{
        waitingAnimation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.waiting_rotate);
    }

    public LibraryAdapter(BaseActivity context, int resource){
        // The third argument names the TextView that ArrayAdapter's own getView fills when it is
        // used as the fallback for a binder that returns no view.
        super(context, resource, com.torletro.powerdirector.DRA140414_02.R.id.library_unit_caption);
        selectedPosition = -1;
        attachedView = null;
        handler = null;
        selectionState = new ItemBase.DefaultItemOptions();
        unselectCallback = new UnselectListener(this);
        itemListeners = new EventBus.Subscriber[]{
                new ResultCallback2(this, EventBus.EventType.UNIT_SELECTED),
                EventBus.newSubscriber(EventBus.EventType.TIMELINE_SCROLLING, unselectCallback)
        };
        this.context = context;
        EventBus.registerAll(itemListeners);
        // Looked up in the activity's layout, so the activity's content view must already contain
        // this id; release keeps this reference and only hides the view.
        waitingCursor = this.context.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_waiting_cursor);
    }

    // Accessors used by the runnables and listeners working on this adapter
    public static ItemBase getSelectionState(LibraryAdapter adapter) {
        return adapter.selectionState;
    }

    public static Handler getHandler(LibraryAdapter adapter) {
        return adapter.handler;
    }

    public static Runnable getDelayedRunnable(LibraryAdapter adapter) {
        return adapter.delayedRunnable;
    }

    public static void showWaitingCursor(LibraryAdapter adapter) {
        adapter.showWaitingCursor();
    }

    public static View getWaitingCursor(LibraryAdapter adapter) {
        return adapter.waitingCursor;
    }

    /**
     * Returns the handler it stored, so a caller can assign and use it in one expression.
     */
    public static Handler setHandler(LibraryAdapter adapter, Handler handler) {
        adapter.handler = handler;
        return handler;
    }

    public static Runnable setDelayedRunnable(LibraryAdapter adapter, Runnable runnable) {
        adapter.delayedRunnable = runnable;
        return runnable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position or a missing factory produces no view.
        if (position < 0 || position >= getCount() || unitBinder == null) {
            return null;
        } else {
            // A recycled view tagged with a unit by startUnitDrag is not reused; passing null
            // makes the binder build a fresh one.
            if (convertView != null && convertView.getTag(com.torletro.powerdirector.DRA140414_02.R.id.library_unit) != null) {
                convertView = null;
            }

            T item = getItem(position);
            ItemBinder<T> binder = unitBinder.createHolder(position, item);
            if (binder == null) {
                return null;
            }
            // Falls back to ArrayAdapter's inflation of the layout resource when the binder
            // supplies no view.
            View v = binder.getView(position, convertView, parent);
            if (v == null) {
                v = super.getView(position, convertView, parent);
            }
            AdapterView<?> adapter = (AdapterView<?>) parent;
            // The holder is marked selected only when this position equals selectedPosition.
            ItemBinder.ItemViewHolder<T> holder = new ItemBinder.ItemViewHolder<T>(v, UnitViewHelper.getViewHolder(binder, v), this, position, item, adapter, selectedPosition == position);
            binder.bindItem(holder);
            // For an on-screen sound clip row, the child at the matching on-screen index is
            // redrawn, e.g. first visible 10 and position 12 invalidate child 2.
            if (item instanceof SoundClipUnit){
                int nFirst = adapter.getFirstVisiblePosition();
                int nLast = adapter.getLastVisiblePosition();
                if (position >= nFirst && position <= nLast) {
                    View view = adapter.getChildAt(position - nFirst);
                    if (view != null) {
                        view.invalidate();
                    }
                }
            }
            return v;
        }
    }

    public final SharedPreferences getSettings(){
        // Every adapter of this class reads and writes the same private preferences file.
        return getContext().getSharedPreferences("library_settings", Context.MODE_PRIVATE);
    }

    public void scheduleHide(){
        // Does what hideWaitingCursor does, but through WaitingCursorHider on the main thread.
        App.runOnMainThread(new WaitingCursorHider(this));
    }

    public final boolean hasSelectionKey(){
        // A subclass opts into a remembered category by overriding getSettingKey to return
        // non-null.
        return getSettingKey() != null;
    }

    public final void hideWaitingCursor() {
        // Any pending delayed runnable is removed before the handler is dropped, so it cannot fire
        // after the cursor is hidden.
        if (handler != null) {
            handler.removeCallbacks(delayedRunnable);
            handler = null;
        }
        waitingCursor.clearAnimation();
        waitingCursor.setVisibility(View.INVISIBLE);
    }

    public final void showWaitingCursor(){
        waitingCursor.setVisibility(View.VISIBLE);
        waitingCursor.startAnimation(waitingAnimation);
    }

    @Override
    public void refresh() {
        // Only empties the list; subclasses such as MediaLibraryAdapter start their reload after
        // calling this.
        clear();
    }

    @Override
    public void release() {
        // Unregistering first stops events from reaching the adapter while its fields are cleared;
        // clear runs before notifications are switched off, so the view still sees the empty list.
        EventBus.unregisterAll(itemListeners);
        clear();
        setNotifyOnChange(false);
        LibraryUnit.clearCache();
        context = null;
        attachedView = null;
        selectionState.setData(null);
        selectionState.setView(null);
        unitBinder = null;
        hideWaitingCursor();
    }

    @Override
    public void invalidateData(){
        // Deselects through selectItem with position -1, which rebinds the previously selected row
        // and broadcasts nothing.
        if (selectedPosition != -1){
            selectItem(attachedView, null, -1, 0, null);
        }
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id){
        // Tapping the row that is already selected does not reselect it, but the recycler panel is
        // hidden either way.
        if (selectedPosition != position){
            onItemSelected(parent, view, position, id);
        }
        EventBus.postEvent(EventBus.EventType.HIDE_RECYCLER_PANEL);
    }

    @Override
    public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id){
        return startUnitDrag(parent, view, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Ignores out-of-range positions and the row that is already selected.
        if (position <0 || position >= getCount() || selectedPosition == position) {
            return;
        } else {
            selectItem(adapter, view, position, id, getItem(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
        if (selectedPosition != -1) {
            selectItem(adapter, null, -1, 0, null);
        }
    }

    @Deprecated
    public void setItemClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public View.OnClickListener getClickListener(){
        return null;
    }

    @Override
    public String getTitle(){
        return "";
    }

    @Override
    public final String getCategory(){
        // Reads the value saved under the name getSettingValue returns, defaulting to
        // getSettingKey; e.g. with value name "cat" and key "all", nothing saved yields "all".
        return hasSelectionKey()? getSettings().getString(getSettingValue(), getSettingKey()):"";
    }

    @Override
    public boolean isLoading(){
        // Loading is inferred only from a unit being held in the selection state.
        return selectionState.getData() != null;
    }

    @Override
    public boolean containsName(String name){
        // Saves name as the current category and returns whether a save happened; without a
        // setting key it saves nothing and returns false.
        if (hasSelectionKey()){
            getSettings().edit().putString(getSettingValue(), name).apply();
            return true;
        } else{
            return false;
        }
    }

    @Override
    public void attachTo(AdapterView<?> adapter){
        attachedView = adapter;
    }

    public final void selectItem(AdapterView<?> adapter, View selectedView, int pos, long id, T item) {
        // The old row is rebound only while it is on screen and a unit is stored; its child index
        // is selectedPosition minus the first visible position, e.g. 7 - 5 = 2.
        if (adapter != null && selectedPosition >= adapter.getFirstVisiblePosition() && selectedPosition <= adapter.getLastVisiblePosition() && selectionState.getData() instanceof LibraryUnit) {
            View oldView = adapter.getChildAt(selectedPosition - adapter.getFirstVisiblePosition());
            bindItemView(adapter, oldView, pos, (T)((LibraryUnit)selectionState.getData()));
        }

        // State changes before the new view is bound, so bindItemView sees selectedPosition equal
        // to pos and marks this row selected while the old row is marked unselected.
        selectedPosition = pos;
        selectionState.setData(item);
        selectionState.setView(selectedView);
        if (selectedView != null) {
            bindItemView(adapter, selectedView, pos, item);
        }

        // Deselection to -1 updates the state without an event; only a real selection is
        // dispatched.
        if (selectedPosition != -1) {
            EventBus.dispatch(EventBus.EventType.UNIT_SELECTED, selectionState);
        }
    }

    public final void bindItemView(AdapterView<?> adapter, View v, int position, T item) {
        // Without a factory the view is left as it is.
        if (unitBinder == null) return;
        ItemBinder<T> binder = unitBinder.createHolder(position, item);
        ItemBinder.ItemViewHolder<T> holder = new ItemBinder.ItemViewHolder<T>(v, UnitViewHelper.getViewHolder(binder, v), this, position, item, adapter, selectedPosition == position);
        binder.bindItem(holder);
    }

    /**
     * Returns the first position whose unit title equals unitKey, skipping rows of other
     * view types. For example, titles [a, b, c] with "b" give 1. A null or missing title gives -1.
     */
    public int findPositionOf(int viewType, String unitKey) {
        if (unitKey == null) return - 1;
        int count = getCount();
        int i;
        for (i = 0; i < count; i++) {
            // Rows of another view type are skipped whenever the adapter reports at least one view
            // type.
            if (getViewTypeCount() > 0 && getItemViewType(i) != viewType) continue;
            LibraryUnit unit = getItem(i);
            if (unit != null && unitKey.equals(unit.getTitle()))
                break;
        }
        return i < count? i: -1;
    }

    public void postDelayedTask(long delay) {
        App.runOnMainThread(new DelayedRunnableTask(this, delay));
    }

    @Override
    public void onItemChosen(AdapterView<?> parent, LibraryUnit unit, View itemView, long id) {
        // Hands the item view to the deprecated click listener, if one is set; otherwise it does
        // nothing.
        if (itemClickListener != null){
            itemClickListener.onClick(itemView);
        }
    }

    public void performHaptic(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    public boolean startUnitDrag(AdapterView<?> adapter, View v, int pos) {
        // Out-of-range positions start no drag and report the long press as unhandled.
        if (pos < 0 || pos >= getCount()) {
            return false;
        } else {
            LibraryUnit unit = getItem(pos);
            EventBus.dispatch(EventBus.EventType.TIMELINE_ENABLE_TRACK, unit);
            // Stores the unit on the view under library_unit; getView later refuses to recycle a
            // view that carries this tag.
            v.setTag(com.torletro.powerdirector.DRA140414_02.R.id.library_unit, unit);
            // The clip label and text come from the view's plain tag, which must be a String or
            // null, or the cast throws ClassCastException.
            ClipData.Item clipItem = new ClipData.Item((String) v.getTag());
            String[] mimeTypes = new String[] {"text/plain"};
            ClipData data = new ClipData((String) v.getTag(), mimeTypes, clipItem);
            // The view itself is the drag's local state, so a drop target can read the unit from
            // its tag.
            v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
            EventBus.postEvent(EventBus.EventType.LIBRARY_UNIT_UN_SELECTED);
            LibraryUnit currentUnit = unit;
            // The recycler panel is shown only for units that EditorActivity reports as
            // selectable.
            if (EditorActivity.isSelectableItem(currentUnit)) {
                EventBus.postEvent(EventBus.EventType.SHOW_RECYCLER_PANEL);
            }
            return true;
        }
    }

    /**
     * Both default to null, which turns category saving off; a subclass overrides both to turn it
     * on.
     */
    public String getSettingKey(){
        return null;
    }

    public String getSettingValue(){
        return null;
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    @SuppressWarnings("unchecked")
    public BaseOptionsDialog buildOptionsDialog(BaseActivity context, LibraryUnit unit, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener){
        String sku, productId, title, description, videoUrl;
        ArrayList<String> thumbnailUrls;
        // Chooses the dialog by adapter class: LibraryAdapter4, TransitionAdapter and
        // FxLibraryAdapter get a PreviewDialog, and any other adapter gets an UpgradeDialog.
        if (this instanceof LibraryAdapter4 || this instanceof TransitionAdapter || this instanceof FxLibraryAdapter){
            // Color preset adapters read ColorPresetItem fields; others cast the unit to
            // LockableItem, so the unit must be of the matching type or the cast throws.
            if (this instanceof LibraryAdapter3) {
                ColorPresetItem colorPresetItem = (ColorPresetItem) unit;
                sku = colorPresetItem.getSku();
                productId = colorPresetItem.getKey();
                title = colorPresetItem.getTitle();
                description = colorPresetItem.getDescription();
                videoUrl = colorPresetItem.getLabel();
                thumbnailUrls = colorPresetItem.getThumbnailUrls();
            } else {
                LockableItem lockableItem = (LockableItem) unit;
                sku = lockableItem.getSku();
                productId = lockableItem.getKey();
                title = lockableItem.getTitle();
                description = lockableItem.getDescription();
                videoUrl = lockableItem.getLabel();
                thumbnailUrls = lockableItem.getThumbnailUrls();
            }
            PreviewDialog dialog = new PreviewDialog();
            dialog.setSku(sku);
            // The unit's key becomes the source URL here, and its label becomes the video URL.
            dialog.setSourceUrl(productId);
            dialog.setTitle(title);
            dialog.setDescription(description);
            dialog.setVideoUrl(videoUrl);
            dialog.setPaths(thumbnailUrls);
            dialog.setContentType(this);
            dialog.setOnDismissListener(dismissListener);
            dialog.setNegativeListener(negativeListener);
            dialog.setPositiveListener(positiveListener);
            // The value ProgressHud.showHud returns for this context becomes the dialog's content
            // pack.
            dialog.setContentPack(ProgressHud.showHud(context, null, false, 0, null));
            return dialog;
        }
        UpgradeDialog dialog = new UpgradeDialog();
        boolean isColorPreset = this instanceof LibraryAdapter3;
        // Only color presets use the four-column layout.
        dialog.setFourColumns(isColorPreset);
        dialog.setMode(UpgradeDialog.DialogMode.CONTENT);
        if (isColorPreset) {
            ColorPresetItem colorPresetItem = (ColorPresetItem) unit;
            sku = colorPresetItem.getSku();
            productId = colorPresetItem.getKey();
            title = colorPresetItem.getTitle();
            description = colorPresetItem.getDescription();
            videoUrl = colorPresetItem.getLabel();
            thumbnailUrls = colorPresetItem.getThumbnailUrls();
        } else {
            LockableItem lockableItem = (LockableItem) unit;
            sku = lockableItem.getSku();
            productId = lockableItem.getKey();
            title = lockableItem.getTitle();
            description = lockableItem.getDescription();
            videoUrl = lockableItem.getLabel();
            thumbnailUrls = lockableItem.getThumbnailUrls();
        }
        dialog.setSku(sku);
        dialog.setProductId(productId);
        dialog.setTitle(title);
        dialog.setDescription(description);
        dialog.setVideoUrl(videoUrl);
        dialog.setThumbnailUrls(thumbnailUrls);
        dialog.setFromWhat("BUY_CONTENT");
        dialog.setOnDismissListener(dismissListener);
        dialog.setNegativeListener(negativeListener);
        dialog.setPositiveListener(positiveListener);
        // As in the preview branch, showHud's result is attached, here as the purchase listener.
        dialog.setPurchaseListener(ProgressHud.showHud(context, null, false, 0, null));
        return dialog;
    }

    public final void setHolderFactory(HolderFactory<T> factory){
        unitBinder = factory;
    }
}
