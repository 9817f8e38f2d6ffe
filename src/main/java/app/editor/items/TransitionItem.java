/*
 * Wraps a transition effect as a resource item that logs analytics when items are added or
 * removed, and supplies a shared no-transition entry. getInstance hands out NoTransitionItem,
 * built from the NoTransition effect with zero duration, which draws a fixed icon and falls back
 * to a string resource for its title when source is null.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;

import app.effects.loader.EffectManager;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.library.ui.LibraryAdapter;
import glfx.param.Effect;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class TransitionItem extends ResourceItem implements ItemUtils.ItemListener
{
	public static TransitionItem getInstance()
	{
		// The nested singleton is created on first use, when NoTransitionItem is initialized.
		return NoTransitionItem.INSTANCE;
	}

	public TransitionItem(Effect config, long duration)
	{
		super(config, duration);
	}

	@Override
	public void onItemsAdded(Object[] items)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "transition");
		// Only items[0] is read; an empty array throws, and a null element is sent as the text
		// null.
		map.put("name", "" + items[0]);
		FlurryAnalytics.logEventWithParams("edit_preview", map);
	}

	@Override
	public void onItemsRemoved(Object[] items)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "transition");
		map.put("name", "" + items[0]);
		FlurryAnalytics.logEventWithParams("edit_add", map);
	}

	static class NoTransitionItem extends TransitionItem implements LibraryUnit.ActionHandler
	{
		public static final NoTransitionItem INSTANCE = new NoTransitionItem();

		public NoTransitionItem()
		{
			super(EffectManager.getEffect("private_", "NoTransition"), 0L);
		}

		@Override
		public Drawable getDisplayDrawable()
		{
			// Reloads the icon on every call instead of using a cache.
			return loadDrawable();
		}

		@Override
		public Drawable loadDrawable()
		{
			return App.getAppResources().getDrawable(R.drawable.icon_btn_no_effect);
		}

		@Override
		public void onAction(LibraryAdapter adapter)
		{

		}

		@Override
		public String getTitle()
		{
			return source == null ? App.getStringRes(R.string.NoTransition) : source.getLocalizedName();
		}
	}
}
