package app.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.fonts.NoticeResponse;
import app.net.fonts.NoticeTask;
import app.network.NetworkManager;

import com.torletro.powerdirector.App;

/**
 * What the user has seen of the server's notices. The newest notice id comes from the last notice
 * status the server sent (NoticeTask's cache); a page marks it seen when it is left. Items newer
 * than what their page last saw are new.
 */
public class CacheStore {
    private static final String PREFS = "notice_cache_store";

    public enum ItemType {
        NoticeItem
    }

    public enum ViewType {
        NoticeView
    }

    public final NetworkManager manager;
    public ItemType itemKind;
    public ViewType page;

    public CacheStore(NetworkManager manager) {
        this.manager = manager;
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ViewType viewOf(ItemType type) {
        return ViewType.NoticeView;
    }

    /** The newest notice id the server reported, or -1 before it has answered. */
    public long getNewestId(ItemType type) {
        return NoticeTask.cache != null && NoticeTask.cache.second != null
                ? NoticeTask.cache.second.getRemainingTime() : -1;
    }

    /** The newest id the page had when it was last left; 0 before it was ever seen. */
    public long getLastSeen(ViewType view) {
        return prefs().getLong(view.name(), 0);
    }

    /** True when the server holds items of the type newer than their page has seen. */
    public boolean isAvailable(ItemType type) {
        return getNewestId(type) > getLastSeen(viewOf(type));
    }

    /** A notice status arrived (NoticeTask keeps it as the newest): listeners re-read what is new. */
    public void update(NoticeResponse response) {
        manager.notifyAllCallbacks();
    }

    public void setItemKind(ItemType kind) {
        this.itemKind = kind;
    }

    public void setPage(ViewType page) {
        this.page = page;
    }

    /** A page was left: what it showed of the current item kind counts as seen. */
    public void handleEvent(ViewType view) {
        if (view != page || itemKind == null) {
            return;
        }
        long newest = getNewestId(itemKind);
        if (newest > getLastSeen(view)) {
            prefs().edit().putLong(view.name(), newest).apply();
        }
        page = null;
        manager.notifyAllCallbacks();
    }
}
