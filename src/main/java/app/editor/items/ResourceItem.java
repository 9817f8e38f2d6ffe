/*
 * Base for library entries backed by a glfx Effect: the title defaults to the effect's localized
 * name, the identity is its internal name, and the thumbnail comes from the effect. Category and
 * name are copied once at construction. A GetMoreItem singleton, built on AnimatableUnit, supplies
 * a fixed title and an animated or static icon.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;

import app.library.ui.LibraryAdapter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import glfx.param.Effect;

public abstract class ResourceItem extends LibraryUnit
{
	public static GetMoreItem getMoreItem()
	{
		return GetMoreItem.instance;
	}

	public static class GetMoreItem extends AnimatableUnit implements ActionHandler
	{
		public GetMoreItem()
		{
			super(null, 0L);
		}

		public static final GetMoreItem instance = new GetMoreItem();

		@Override
		public String getTitle()
		{
			return App.getStringRes(R.string.get_more);
		}
		
		@Override
		public Drawable loadDrawable()
		{
			// getMoreIcon is inherited from AnimatableUnit and used only while animation is
			// enabled; otherwise the static download icon is loaded through ContextCompat.
			return isAnimationEnabled() ? getMoreIcon : androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.icon_btn_sticker_download);
		}
		
		@Override
		public Drawable getDisplayDrawable()
		{
			return loadDrawable();
		}
		
		@Override
		public void onAction(LibraryAdapter adapter)
		{
		}
	}

	public final Effect source;
	public final String category;
	public final String itemName;

	public ResourceItem(Effect source, long duration)
	{
		// source must be non-null; it is dereferenced before the other constructor runs.
		this(source, source.getLocalizedName(), duration);
	}
	
	public ResourceItem(Effect source, String title, long duration)
	{
		// A null title falls back to the localized name, so both constructors give the same
		// default.
		super(title == null ? source.getLocalizedName() : title, duration);
		
		this.source = source;
		this.category = source.getCategory();
		this.itemName = source.getName();
	}
	
	@Override
	public String getIdentity()
	{
		// Uses the internal effect name rather than the localized title, so identity does not
		// change with the display language.
		return itemName;
	}

	@Override
	public Drawable loadDrawable()
	{
		return source.getThumbnailDrawable();
	}

	public Effect getSource()
	{
		return source;
	}
}
