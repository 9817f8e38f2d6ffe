/*
 * Wraps a glfx Effect as a library entry and logs analytics when effects are previewed or added.
 * Title, identity and thumbnail come from ResourceItem, which reads them from the Effect. A
 * NoEffectButton singleton, built from a default effect fetched through EffectManager, replaces
 * the title and icon with fixed app resources.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;

import app.effects.loader.EffectManager;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.library.ui.LibraryAdapter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import glfx.param.Effect;

import java.util.HashMap;
import java.util.Map;

public class EffectItem extends ResourceItem implements ItemUtils.ItemListener {
	public EffectItem(Effect source) {
		super(source, 0L);
	}

	static class NoEffectButton extends EffectItem implements ActionHandler {
		/**
		 * Built when NoEffectButton first loads; if EffectManager.getEffect returns null, the
		 * ResourceItem constructor throws while reading its localized name.
		 */
		public static final NoEffectButton instance = new NoEffectButton();

		public NoEffectButton() {
			super(EffectManager.getEffect("private_", "Default"));
		}

		@Override
		public String getTitle() {
			return App.getStringRes(R.string.NoEffect);
		}

		@Override
		public Drawable loadDrawable() {
			return App.getAppResources().getDrawable(R.drawable.icon_btn_no_effect);
		}

		@Override
		public Drawable getDisplayDrawable() {
			return loadDrawable();
		}

		@Override
		public void onAction(LibraryAdapter adapter) {

		}
	}

	public static EffectItem getNoEffectButton() {
		return NoEffectButton.instance;
	}

	@Override
	public void onItemsAdded(Object[] items) {
		Map<String, String> eventParams = new HashMap<>();
		eventParams.put("type", "effect");
		// Concatenating with "" turns a null element into "null" instead of throwing, though an
		// empty array still throws.
		eventParams.put("name", "" + items[0]);
		FlurryAnalytics.logEventWithParams("edit_preview", eventParams);
	}

	@Override
	public void onItemsRemoved(Object[] items) {
		Map<String, String> eventParams = new HashMap<>();
		eventParams.put("type", "effect");
		eventParams.put("name", "" + items[0]);
		// Removal is logged under edit_add with type effect, matching the other items' add events.
		FlurryAnalytics.logEventWithParams("edit_add", eventParams);
	}
}
