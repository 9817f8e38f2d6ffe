package app.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.AccountState;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import glfx.param.Effect;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

/**
 * A library adapter for the "Fx" effects. Besides the effects it shows a "no effect" button.
 */
public class FxLibraryAdapter extends AbsEffectLibrary<LibraryUnit>
{
	public FxLibraryAdapter(BaseActivity activity, String folderName, LibraryTabs.ItemListener itemListener)
	{
		// The aspect string is fixed at construction from the movie orientation at that moment.
		super(activity, folderName, MovieView.isPortrait() ? "9_16" : "16_9", itemListener);

		// For the default folder, unpaid users get the no-effect button at index 1 and paid users
		// at index 0. The get-more folder gets no button.
		if (folderName == null)
			insert(EffectItem.getNoEffectButton(), !AccountState.isPaidUser() ? 1 : 0);
		else if (!folderName.equals("AbsEffectGetMoreFolder"))
			insert(EffectItem.getNoEffectButton(), 0);

		postRefresh();
	}

	/**
	 * There are two view types: 1 for the no-effect button and 0 for every other item, matching
	 * getItemViewType.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	public boolean pendingRefresh = false;

	public final void postRefresh() {
		App.runOnMainThread(new RefreshTask2(this));
	}

	/**
	 * Only position 0 counts as header, whatever item sits there.
	 */
	public static boolean isHeaderPosition(int position) {
		return position == 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The no-effect button has its own row layout, wherever it sits (index 1 for unpaid users).
		return getItem(position) == EffectItem.getNoEffectButton() ? 1 : 0;
	}

	private class ActionRowAdapter extends UnitViewHelper.CaptionUnitAdapter<LibraryUnit> {
		@Override public void performClick(ItemBinder.ItemViewHolder<LibraryUnit> holder) {
			autoAdd(holder);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Out-of-range positions yield null. A recycled view is returned as it is, without
			// rebinding.
			if (position < 0 || position >= FxLibraryAdapter.this.getCount())
				return null;

			if (view != null)
				return view;

			LayoutInflater inflater = (LayoutInflater) FxLibraryAdapter.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_library_action, parent, false);

			UnitViewHelper.CaptionUnitAdapter.CaptionHolder holder =
					(UnitViewHelper.CaptionUnitAdapter.CaptionHolder) UnitViewHelper.getViewHolder(UnitViewHelper.CaptionUnitAdapter.factory, view);

			return view;
		}
	}

	private class FxHolderFactory extends DefaultHolderFactory<LibraryUnit>
	{
		public ActionRowAdapter actionRowAdapter = new ActionRowAdapter();

		public FxHolderFactory() {
			super(new UnitViewHelper.LabeledUnitAdapter<LibraryUnit>());
		}

		@Override
		public ItemBinder<LibraryUnit> createHolder(int position, LibraryUnit item)
		{
			ItemBinder<LibraryUnit> result = null;
			// Compared by reference, so this relies on getNoEffectButton returning the same
			// instance each time.
			if (item == EffectItem.getNoEffectButton())
				result = actionRowAdapter;
			else
				result = super.createHolder(position, item);

			if (result != null)
			{
				// Marquee is enabled only once RefreshTask has set the pending flag on the main
				// thread.
				if (isPendingRefresh(FxLibraryAdapter.this))
					((UnitViewHelper.BaseUnitAdapter<LibraryUnit>) result).setMarqueeEnabled(true);
			}

			return result;
		}
	}

	@Override
	public HolderFactory<LibraryUnit> createAdapter()
	{
		return new FxHolderFactory();
	}

	public static boolean isPendingRefresh(FxLibraryAdapter adapter) {
		return adapter.pendingRefresh;
	}
	public static boolean setPendingRefresh(FxLibraryAdapter adapter, boolean newValue) {
		return adapter.pendingRefresh = newValue;
	}

	@Override
	public EffectItem createItem(Effect effect)
	{
		return new EffectItem(effect);
	}

	@Override
	public LibraryPageAdapter createPage(BaseActivity activity, String containerName, LibraryTabs.ItemListener itemListener)
	{
		return new FxLibraryAdapter(activity, containerName, itemListener);
	}

	@Override
	public String getDatabaseName()
	{
		return "Fx";
	}

	@Override
	public String getLibraryFolder()
	{
		return "From_FXLibrary";
	}

	/**
	 * Stores the visited state of the Fx effects: cleared when true, the current effect names otherwise.
	 */
	public static void applyFxFolder(boolean noEffect)
	{
		if (noEffect)
		{
			SettingsStore.setVisitedEffectIds(App.getAppContext(), "");
		}
		else
		{
			SettingsStore.setVisitedEffectIds(App.getAppContext(), joinEffectNames("Fx"));
		}
	}

	/**
	 * Verifies if the Fx effects differ from the recorded visited state.
	 *
	 * @return true if nothing is recorded or the recorded state differs.
	 */
	public static boolean hasFxFolderChanged()
	{
		final String currentState = joinEffectNames("Fx");
		final String recordedState = SettingsStore.getVisitedEffectIds(App.getAppContext());

		// An empty record always counts as changed, even when the current names are empty too.
		return StringUtils.isEmpty((CharSequence) recordedState) || !currentState.equals(recordedState);
	}
}
