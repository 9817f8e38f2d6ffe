/*
 * Wraps a title effect as a resource item and logs analytics when items are added (edit_preview)
 * or removed (edit_add), sending type title and the first item's name.
 */
package app.editor.items;

import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import glfx.param.Effect;

import java.util.HashMap;
import java.util.Map;

public class TitleItem extends ResourceItem implements ItemUtils.ItemListener
{
	public TitleItem(Effect config, long duration)
	{
		super(config, duration);
	}

	@Override
	public void onItemsAdded(Object[] items)
	{
		Map<String, String> object = new HashMap<String, String>();
		object.put("type", "title");
		object.put("name", "" + items[0]);
		FlurryAnalytics.logEventWithParams("edit_preview", object);
	}

	@Override
	public void onItemsRemoved(Object[] items)
	{
		Map<String, String> object = new HashMap<String, String>();
		object.put("type", "title");
		// Unlike onItemsAdded, toString fails on a null first element; both read items[0], so an
		// empty array throws.
		object.put("name", items[0].toString());
		FlurryAnalytics.logEventWithParams("edit_add", object);
	}
}
