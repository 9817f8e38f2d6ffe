/*
 * Backs an expandable notice list. Each group is one notice, drawn as a NoticeGridItem header with
 * exactly one NoticeGridItemChild that holds the description and an action button. The constructor
 * queues a NoticeTask, and its NoticeLoadCallback compares the server's last-modified stamp with
 * NoticeCache and then calls requestNotices. requestNotices queues paged ClipListTask requests,
 * which NoticeListCallback answers. Each loaded page appends ids to groupIds and notices to the
 * notices map on the UI thread, and getGroupView asks for the next page when the last row is
 * drawn. Action links are filtered by isAllowedLink and dispatched by openUrl.
 */
package app.notice.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import app.diagnostics.PreferenceStore;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.iap.Analytics;
import app.iap.IapManager;
import app.iap.FlurryAnalytics;
import app.net.fonts.ClipListTask;
import app.net.fonts.NoticeTask;
import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.network.cache.CacheStore;
import app.network.model.Notice;
import app.promotion.PromotionFacade;
import app.ui.dialog.ContentTypeFragment;
import app.util.FragmentHelper;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.StorePageActivity;
import com.torletro.powerdirector.notification.widget.NoticeGridItem;
import com.torletro.powerdirector.notification.widget.NoticeGridItemChild;
import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseExpandableListAdapter {
	public static final String TAG = "m";
	public final BaseActivity activity;
	/**
	 * Sets the display order: position i shows the notice whose id is groupIds[i]. Loaded pages
	 * append to it and clearNotices empties it. Its size also sets the start index of the next
	 * page request.
	 */
	public final List<Long> groupIds = new ArrayList();
	public final NoticeCache noticeCache;
	/**
	 * Holds notice bodies keyed by id. Nothing here removes entries, so clearNotices leaves them,
	 * and they are overwritten when the same ids load again.
	 */
	public final LongSparseArray<Notice> notices = new LongSparseArray();
	/**
	 * Receives the position to open once the first page arrives while waiting is true. If it is
	 * null, no group is opened.
	 */
	public final OnGroupSelectedListener retryDialog;
	public final View.OnClickListener retryListener;
	/**
	 * Holds the id, as text, of the notice to open after the first page. It is compared with
	 * String.valueOf of each notice id, and null means no preselection.
	 */
	public final String selectedNoticeId;
	/**
	 * Records the group count when getGroupView last requested a page, so redrawing the same last
	 * row does not request the page again.
	 */
	public int loadedGroupCount = 0;
	/**
	 * Holds a total notice count. It is set from the cache by NoticeLoadCallback or from a page
	 * response, and it is sent with every ClipListTask.
	 */
	public long lastSyncTime = 0;
	/**
	 * Set to true by NoticeLoadCallback when the server's last-modified stamp is newer than the
	 * cached one. It is then passed as the refresh flag of the first page request.
	 */
	public boolean loading;
	/**
	 * Cleared once the total count is settled, either from the cache when nothing changed or from
	 * the first page response.
	 */
	public boolean needsReload = true;
	/**
	 * While true, the next handled page opens the preselected group and then clears this flag.
	 */
	public boolean waiting;
	/**
	 * Turns false when a page comes back empty, which stops getGroupView from requesting more
	 * pages.
	 */
	public boolean hasMore = true;
	/**
	 * Limits the Show@Notice analytics event to the first time this adapter draws the promotion.
	 */
	public boolean firstShow = true;
	public int selectedGroup = -1;
	/**
	 * True when in-app upgrade is off or a subscription is active. isAllowedLink then hides
	 * premium and shopping-cart buttons.
	 */
	public boolean showPremiumLinks = false;
	/**
	 * One callback instance is shared by every page request.
	 */
	public ClipListTask.ClipListCallback listener = new NoticeListCallback(this);
	public View.OnClickListener actionListener = new GroupClickListener(this);
	/**
	 * When true, the promotion row shows its new icon even if the first notice is not newer than
	 * the last seen id.
	 */
	public final boolean forceNewIcon;

	public NoticeAdapter(BaseActivity activity, View.OnClickListener retryListener, OnGroupSelectedListener retryDialog, boolean forceNewIcon, boolean waiting, String selectedNoticeId) {
		this.activity = activity;
		// NoticeCache ignores this argument.
		this.noticeCache = new NoticeCache(null);
		this.retryListener = retryListener;
		this.retryDialog = retryDialog;
		this.forceNewIcon = forceNewIcon;
		this.waiting = waiting;
		this.selectedNoticeId = selectedNoticeId;
		// Loading starts here, before the adapter is attached to any list. Results come back
		// through NoticeLoadCallback and then NoticeListCallback.
		NetworkManager.getInstance().addTask(new NoticeTask(activity.getApplicationContext(), NetworkManager.getInstance(), new NoticeLoadCallback(this)));
		showWaitingCursor();
		// Computed once, so a subscription change later in the adapter's life is not picked up.
		showPremiumLinks = !IapManager.isIapUpgradeEnabled() || (IapManager.getInstance() != null && IapManager.getInstance().hasActiveSubscription());
	}

	/**
	 * These static accessors let the callback and runnable classes in this package read and change
	 * the adapter's state.
	 */
	public static boolean isLoading(NoticeAdapter adapter) {
		return adapter.loading;
	}

	public static LongSparseArray getNotices(NoticeAdapter adapter) {
		return adapter.notices;
	}

	public static boolean isWaiting(NoticeAdapter adapter) {
		return adapter.waiting;
	}

	public static OnGroupSelectedListener getRetryDialog(NoticeAdapter adapter) {
		return adapter.retryDialog;
	}

	public static int getSelectedGroup(NoticeAdapter adapter) {
		return adapter.selectedGroup;
	}

	public static String getSelectedNoticeId(NoticeAdapter adapter) {
		return adapter.selectedNoticeId;
	}

	public static NoticeCache getNoticeCache(NoticeAdapter adapter) {
		return adapter.noticeCache;
	}

	public static boolean needsReload(NoticeAdapter adapter) {
		return adapter.needsReload;
	}

	public static long getLastSyncTime(NoticeAdapter adapter) {
		return adapter.lastSyncTime;
	}

	/**
	 * Calls FragmentHelper.hideFragment through showRetryDialog. Result and error paths call it
	 * before updating the list.
	 */
	public static void refreshDialog(NoticeAdapter adapter) {
		adapter.showRetryDialog();
	}

	public static BaseActivity getActivity(NoticeAdapter adapter) {
		return adapter.activity;
	}

	public static List getGroupIds(NoticeAdapter adapter) {
		return adapter.groupIds;
	}

	/**
	 * Each setter stores the value and returns it unchanged.
	 */
	public static boolean setLoading(NoticeAdapter adapter, boolean loading) {
		adapter.loading = loading;
		return loading;
	}

	public static boolean setHasMore(NoticeAdapter adapter, boolean hasMore) {
		adapter.hasMore = hasMore;
		return hasMore;
	}

	public static boolean setWaiting(NoticeAdapter adapter, boolean waiting) {
		adapter.waiting = waiting;
		return waiting;
	}

	public static boolean setNeedsReload(NoticeAdapter adapter, boolean needsReload) {
		adapter.needsReload = needsReload;
		return needsReload;
	}

	/**
	 * refresh is forwarded to ClipListTask as its refresh flag.
	 */
	public static void fetchNotices(NoticeAdapter adapter, boolean refresh) {
		adapter.requestNotices(refresh);
	}

	public static int setSelectedGroup(NoticeAdapter adapter, int selectedGroup) {
		adapter.selectedGroup = selectedGroup;
		return selectedGroup;
	}

	public static void selectGroup(NoticeAdapter adapter, int groupPosition) {
		adapter.openNoticeAt(groupPosition);
	}

	public static long setLastSyncTime(NoticeAdapter adapter, long lastSyncTime) {
		adapter.lastSyncTime = lastSyncTime;
		return lastSyncTime;
	}

	public static void showErrorMessage(NoticeAdapter adapter, String errorMessage) {
		adapter.displayErrorMessage(errorMessage);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child of each group is the group's own Notice, so childPosition is ignored.
		return getGroup(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0. The list does not treat ids as stable, because hasStableIds
		// returns false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		NoticeGridItemChild view;
		Notice child = (Notice) getChild(groupPosition, childPosition);
		if (convertView != null) {
			view = (NoticeGridItemChild) convertView;
		} else {
			view = new NoticeGridItemChild(this.activity);
			// The click listener is attached only when a view is first created. Recycled views
			// keep it.
			view.setActionOnclickListener(this.actionListener);
		}
		// The tag is reset on every bind so that a recycled view opens the group it now shows.
		view.setTag(Integer.valueOf(groupPosition));
		view.setFeatureDescription(child.getDescription());
		view.setActionName(child.getActionName());
		view.setActionVisible(isAllowedLink(child.getActionUrl()));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Looks the notice up by id, so the result is null when the id has no body. getGroupView
		// logs that case.
		return this.notices.get(getGroupId(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return this.groupIds.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return this.groupIds.get(groupPosition).longValue();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		NoticeGridItem view;
		PromotionFacade.PromotionApp promotion;
		boolean showNewIcon = false;
		Notice notice = (Notice) getGroup(groupPosition);
		Long groupId = getGroupId(groupPosition);
		if (convertView != null) {
			view = (NoticeGridItem) convertView;
		} else {
			view = new NoticeGridItem(this.activity);
		}
		view.setTag(Integer.valueOf(groupPosition));
		// Newness is decided by comparing ids. For example, a last seen id of 120 makes ids 121
		// and above show the icon.
		boolean displayNewIcon = groupId.longValue() > NetworkManager.getInstance().getCache().getLastSeen(CacheStore.ViewType.NoticeView);
		if (displayNewIcon) {
			showNewIcon = true;
		}
		view.setNewIconVisibility(showNewIcon ? View.VISIBLE : View.INVISIBLE);
		if (notice != null) {
			view.setFeature(notice.getFeature());
			view.setDate(notice.getDate());
		} else {
			Log.e(TAG, "notice metadata is null!!!");
		}
		// Reaching the last group loads the next page
		if (this.hasMore && groupPosition >= getGroupCount() - 1 && this.loadedGroupCount != getGroupCount()) {
			// Example: with 15 groups, drawing position 14 stores 15 here and requests a page
			// starting at 16. Redrawing position 14 does nothing more until that page adds groups.
			this.loadedGroupCount = getGroupCount();
			requestNotices(false);
		}
		if (isExpanded) {
			view.showArrowUp();
		} else {
			view.showArrowDown();
		}
		// Only the first row can carry the promotion, and it returns early when one exists. Every
		// other path hides the promotion, which also clears it from a recycled view.
		if (groupPosition == 0) {
			promotion = PromotionFacade.getNoticePromotion().getPromoteApp();
			if (promotion != null) {
				if (this.firstShow) {
					this.firstShow = false;
					FlurryAnalytics.logCrossPromote("Show@Notice", promotion.code);
				}
				// A new click listener is built on every bind, so it always refers to the current
				// promotion.
				view.showPromotion(displayNewIcon || this.forceNewIcon, StringUtils.formatDate(System.currentTimeMillis()), promotion.titleResId, promotion.iconResId, new NoticeItemClickListener(this, view, promotion));
				return view;
			}
		}
		view.hidePromotion();
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public final boolean isAllowedLink(String link) {
		// Premium and shopping-cart links are decided only by showPremiumLinks. They are shown
		// only when it is false.
		if ("pdr://click_premium_version".equals(link) || "pdr://click_shopping_cart".equals(link)) {
			return !this.showPremiumLinks;
		} else {
			return isSupportedLink(link);
		}
	}

	public final boolean isSupportedLink(String link) {
		return link.indexOf("market://") == 0 || link.indexOf("http://") == 0 || link.indexOf("https://") == 0 || (link.indexOf("pdr://") == 0 && (link.equals("pdr://click_shopping_cart") || link.equals("pdr://click_detail_shopping_cart_video_color_filter") || link.equals("pdr://click_detail_shopping_cart_sticker") || link.equals("pdr://click_detail_shopping_cart_video_title_animation") || link.equals("pdr://click_detail_shopping_cart_video_fx") || link.equals("pdr://click_detail_shopping_cart_video_transition") || link.equals("pdr://click_premium_version") || link.equals("pdr://click_tutorials")));
	}

	public final void openStorePage(String openUrl) {
		Intent intent = new Intent(App.getContext(), StorePageActivity.class);
		// The store page receives the action URL as the actionUrl extra. It may be null when
		// reached through the openUrl failure path.
		intent.putExtra("actionUrl", openUrl);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
	}

	public final void displayErrorMessage(final String errorMessage) {
		// The group list is emptied first, so no rows remain behind the retry dialog.
		clearNotices();
		FragmentHelper.showDialog(this.activity, this.retryListener, com.torletro.powerdirector.DRA140414_02.R.id.noticeRetryDialogContainer, errorMessage);
	}

	public final void openShoppingCart() {
		this.activity.showPurchaseFlow(ContentTypeFragment.ContentType.FHD_UHD, new ShoppingCartTask(this), "From_Notice_Item_Adapter", null);
	}

	public final void onShoppingCartClick(String actionUrl) {
		// Analytics.reportError is used here as an event log, not as an error report.
		Analytics.reportError("Notice", "onClickShoppingCart", "onClickShoppingCart");
		// When the activity asks for an upgrade dialog, the activity's own store-page path is
		// used. Otherwise StorePageActivity is started directly.
		if (this.activity.shouldShowUpgradeDialog()) {
			this.activity.openStorePage("From_Notice", actionUrl, new UrlLoginTask(this));
		} else {
			openStorePage(actionUrl);
		}
	}

	public void refreshCache() {
		// A language change, or NoticeTask reporting a cache, resets the stored stamp to 0 and
		// records the current locale. After that, any positive remote stamp counts as newer in
		// NoticeLoadCallback.
		if (!LocaleUtils.getLocaleName().equals(this.noticeCache.getLanguageCode()) || NoticeTask.hasCache()) {
			this.noticeCache.setLastModified(Long.valueOf(0));
			this.noticeCache.setLanguageCode(LocaleUtils.getLocaleName());
		}
	}

	public final void requestNotices(boolean refresh) {
		// Pages hold 15 notices and start at a 1-based index. An empty list asks from 1, and after
		// 15 notices it asks from 16.
		int index = this.groupIds.size() + 1;
		NetworkManager.getInstance().addTask(new ClipListTask(NetworkManager.getInstance(), new Date(0), index, 15, refresh, this.lastSyncTime, this.listener));
	}

	public final void showWaitingCursor() {
		FragmentHelper.showFragment(this.activity, com.torletro.powerdirector.DRA140414_02.R.id.noticeWaitingCursorContainer);
	}

	public final void clearNotices() {
		this.groupIds.clear();
		notifyDataSetChanged();
	}

	public final void openNoticeAt(int groupPosition) {
		openNotice((Notice) getGroup(groupPosition));
	}

	public final void openNotice(Notice notice) {
		// Any exception while opening, including from a null notice, is printed and dropped
		// instead of leaving the click handler.
		try {
			openUrl(notice.getActionUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void openUrl(String openUrl) {
		if (!StringUtils.isEmpty(openUrl)) {
			if (openUrl.equals("pdr://click_shopping_cart")) {
				Analytics.reportError("Notice", "ShoppingCartLink", "onClick");
				openShoppingCart();
			} else if (openUrl.equals("pdr://click_detail_shopping_cart_sticker")) {
				Analytics.reportError("Notice", "ShoppingCartStickerLink", "onClick");
				openStorePage("pdr://click_detail_shopping_cart_sticker");
			} else if (openUrl.equals("pdr://click_detail_shopping_cart_video_fx")) {
				Analytics.reportError("Notice", "ShoppingCartVideoFxLink", "onClick");
				openStorePage("pdr://click_detail_shopping_cart_video_fx");
			} else if (openUrl.equals("pdr://click_detail_shopping_cart_video_title_animation")) {
				Analytics.reportError("Notice", "ShoppingCartTitleAnimLink", "onClick");
				openStorePage("pdr://click_detail_shopping_cart_video_title_animation");
			} else if (openUrl.equals("pdr://click_detail_shopping_cart_video_transition")) {
				Analytics.reportError("Notice", "ShoppingCartTransitionLink", "onClick");
				openStorePage("pdr://click_detail_shopping_cart_video_transition");
			} else if (openUrl.equals("pdr://click_detail_shopping_cart_video_color_filter")) {
				Analytics.reportError("Notice", "ShoppingCartColorFilterLink", "onClick");
				openStorePage("pdr://click_detail_shopping_cart_video_color_filter");
			} else if (openUrl.equals("pdr://click_premium_version")) {
				Analytics.reportError("Notice", "PremiumVersionLink", "onClick");
				openShoppingCart();
			} else if (openUrl.equals("pdr://click_tutorials")) {
				Analytics.reportError("Notice", "TutorialLink", "onClick");
				openHelp();
			} else {
				// Any other link becomes a VIEW intent. If starting it throws, for example
				// ActivityNotFoundException, the shopping-cart path runs with a null URL.
				try {
					this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(openUrl)));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					onShoppingCartClick(null);
				}
			}
		}
	}

	public final void showRetryDialog() {
		FragmentHelper.hideFragment(this.activity);
	}

	public final void openHelp() {
		Intent intent = new Intent(App.getContext(), HelpsActivity.class);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
	}

	/**
	 * Called with the preselected group position once the first page loads.
	 */
	public interface OnGroupSelectedListener {
		void onGroupSelected(int groupIndex);
	}

	/**
	 * Stores the last-modified stamp of the notice set, the total notice count, and the locale
	 * they were fetched for.
	 */
	static class NoticeCache extends PreferenceStore {
		public NoticeCache() {
		}

		public void setLastModified(Long value) {
			putLong("KEY_NOTICE_LAST_MODIFIED", value.longValue());
		}

		public String getLanguageCode() {
			return getString("LanguageCode");
		}

		public Long getLastModified() {
			return getLong("KEY_NOTICE_LAST_MODIFIED");
		}

		public Long getTotalCount() {
			return getLong("KEY_NOTICE_TOTAL_COUNT");
		}

		public void setLanguageCode(String langName) {
			putString("LanguageCode", langName);
		}

		/**
		 * The callback is unused; this only runs the no-argument constructor.
		 */
		public NoticeCache(NoticeLoadCallback callback) {
			this();
		}

		public void setTotalCount(Long value) {
			putLong("KEY_NOTICE_TOTAL_COUNT", value.longValue());
		}
	}
}
