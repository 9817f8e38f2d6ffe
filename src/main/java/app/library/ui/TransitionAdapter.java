/*
 * Library page for transition effects. A shared TransitionItem entry can be placed among the
 * effect rows, and rows are bound with a header binder for that entry and a labeled binder for all
 * others. Each effect item is created with the stored transition duration. Static helpers record
 * and compare the visited transition names in settings.
 */
package app.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import app.account.AccountState;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.TransitionItem;
import app.util.SettingsStore;
import glfx.param.Effect;
import app.diagnostics.StringUtils;

public class TransitionAdapter extends AbsEffectLibrary<LibraryUnit> {
    /**
     * While true, every binder handed out by the provider has its marquee turned on. It is set
     * through setPendingRefresh.
     */
    public boolean pendingRefresh = false;
    /**
     * Read once at class load from settings, with 2000000 as the fallback. createItem uses it only
     * as the default for a fresh read.
     */
    public static final long CACHE_DURATION = SettingsStore.getTransitionDurationMs(App.getAppContext(), 2000000L);

    public TransitionAdapter(BaseActivity activity, final String folder, final LibraryTabs.ItemListener itemListener) {
        // The aspect string follows the movie view orientation, with "9_16" for portrait.
        super(activity, folder, MovieView.isPortrait() ? "9_16" : "16_9", itemListener);
        if (folder == null) {
            // On the root page (null folder), restricted accounts get the entry at index 0 and
            // others at index 1. A normal folder puts it at 0, and the get-more folder gets no
            // entry.
            insert(TransitionItem.getInstance(), AccountState.isRestricted() ? 0 : 1);
        } else if (!folder.equals("AbsEffectGetMoreFolder")) {
            insert(TransitionItem.getInstance(), 0);
        }
        // Posts an InvalidateTask to the main thread after the entry is in place.
        postLoad();
    }

    @Override
    public String getLibraryFolder() {
        return "Purchase_Transition";
    }

    public static void setTransitionSelected(boolean selected) {
        Context context = App.getAppContext();
        // Selecting stores an empty string, which makes isTransitionUnset true. Clearing stores
        // the current joined names, which makes it false until those names change.
        SettingsStore.setVisitedTransitionIds(context, selected ? "" : joinEffectNames("Transition"));
    }

    public static boolean isTransitionUnset() {
        String oldValue = joinEffectNames("Transition");
        String newValue = SettingsStore.getVisitedTransitionIds(App.getAppContext());
        return StringUtils.isEmpty(newValue) || !oldValue.equals(newValue);
    }

    private class HeaderAdapter extends UnitViewHelper.CaptionUnitAdapter<LibraryUnit> {
        @Override
        public void performClick(ItemBinder.ItemViewHolder<LibraryUnit> holder) {
            autoAdd(holder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions out of range yield no view, and a recycled view is returned as it is,
            // without rebinding.
            if (position < 0 || position >= TransitionAdapter.this.getCount()) {
                return null;
            }
            if (convertView != null) {
                return convertView;
            }
            Context context = TransitionAdapter.this.getContext();
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_library_action, parent, false);
            UnitViewHelper.CaptionUnitAdapter.CaptionHolder captionHolder = (UnitViewHelper.CaptionUnitAdapter.CaptionHolder)
                    UnitViewHelper.getViewHolder(UnitViewHelper.CaptionUnitAdapter.factory, convertView);
            return convertView;
        }
    }

    private class TransitionProvider extends DefaultHolderFactory<LibraryUnit> {
        public HeaderAdapter header = new HeaderAdapter();

        public TransitionProvider() {
            super(new UnitViewHelper.LabeledUnitAdapter<LibraryUnit>());
        }

        @Override
        public ItemBinder<LibraryUnit> createHolder(int position, LibraryUnit item) {
            // The shared entry is matched by reference and gets the header binder. Every other
            // item gets the labeled binder given to the super constructor.
            ItemBinder<LibraryUnit> holder = item == TransitionItem.getInstance()
                    ? header
                    : super.createHolder(position, item);
            if (holder != null && pendingRefresh) {
                ((UnitViewHelper.BaseUnitAdapter<LibraryUnit>) holder).setMarqueeEnabled(true);
            }
            return holder;
        }
    }

    public static boolean setPendingRefresh(TransitionAdapter adapter, boolean newValue) {
        return adapter.pendingRefresh = newValue;
    }

    public final void postLoad() {
        App.runOnMainThread(new InvalidateTask(this));
    }

    @Override
    public HolderFactory<LibraryUnit> createAdapter() {
        return new TransitionProvider();
    }

    @Override
    public TransitionItem createItem(Effect effect) {
        // Each new item reads the stored duration again, falling back to the value cached at class
        // load.
        return new TransitionItem(effect, SettingsStore.getTransitionDurationMs(App.getAppContext(), CACHE_DURATION));
    }

    @Override
    public LibraryPageAdapter createPage(BaseActivity activity, String folder, LibraryTabs.ItemListener itemListener) {
        // Sub-pages are built as new transition pages for the given folder, so they follow the
        // same entry placement by folder.
        return new TransitionAdapter(activity, folder, itemListener);
    }

    public static boolean isFirstPosition(int position) {
        return position == 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle header rows and effect rows separately, in step with
        // getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The shared item gets view type 1 wherever it sits (index 1 on an unrestricted root page),
        // as it alone uses the header binder's row layout.
        return getItem(position) == TransitionItem.getInstance() ? 1 : 0;
    }

    @Override
    public String getDatabaseName() {
        return "Transition";
    }
}
