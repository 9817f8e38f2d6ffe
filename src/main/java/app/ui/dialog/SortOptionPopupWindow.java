/*
 * Popup that lets the user pick a media sort key and direction in two radio groups and reports
 * each change to a listener as a string of the form "key DIRECTION". The constructor parses the
 * starting sort string, inflates the content, binds the check listeners and hides options that do
 * not apply to the tab; show then checks the buttons matching the current state. Static helpers
 * convert between radio-button IDs, sort-key column names and SortDirection values, and the
 * separate check listener classes use the static accessors to update this window's fields.
 */
package app.ui.dialog;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.torletro.powerdirector.DRA140414_02.R;

import app.iap.MediaQuery;
import app.render.StorageUtils;

public class SortOptionPopupWindow {
    public static final String TAG = "ud";
    public final PopupWindow popupWindow;
    public final View contentView;
    /**
     * Column name of the current sort key, taken at first from the first token of the
     * constructor's string.
     */
    public String sortOption;
    /**
     * Stays DESC unless the constructor's string ends with a valid direction name.
     */
    public MediaQuery.SortDirection sortOrder = MediaQuery.SortDirection.DESC;
    public final OnSortChangedListener listener;

    public SortOptionPopupWindow(LayoutInflater inflater, String sortOptions, int tabId, OnSortChangedListener listener) {
        // A null listener is replaced by one that only logs, so the check listeners can always
        // call onSortChanged.
        this.listener = listener != null ? listener : new LoggingSortListener();
        // Example: "  name   ASC " is trimmed and split on runs of spaces into ["name", "ASC"],
        // giving key name and order ASC. A single token such as "name" is used as both key and
        // direction name; valueOf then fails, the error is logged and DESC stays. A null string
        // throws here, outside the try.
        String[] tokens = sortOptions.trim().split(" +");
        sortOption = tokens[0];
        try {
            sortOrder = MediaQuery.SortDirection.valueOf(tokens[tokens.length - 1]);
        } catch (Throwable ex) {
            Log.e(TAG, "Invalid orderBy string! " + sortOptions, ex);
        }
        Log.v(TAG, "SortOptionPopupWindow init: " + describeSort());
        contentView = inflater.inflate(R.layout.layout_sort_option, null);
        // The last argument makes the popup focusable, so it takes key and touch input while open.
        popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
        // A transparent background keeps the look unchanged while letting the outside-touchable
        // setting below close the popup on touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Listeners are bound in the constructor, before the first show, so every later
        // RadioGroup.check that changes the selection reaches them.
        bindListeners();
        hideInapplicable(tabId);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors let the separate listener classes read and write this window's fields
     * and reach its private-style helpers.
     */
    public static OnSortChangedListener getListener(SortOptionPopupWindow window) {
        return window.listener;
    }

    public static String idToSortKey(int id) {
        return optionIdToKey(id);
    }

    public static MediaQuery.SortDirection idToSortOrder(int id) {
        return idToOrder(id);
    }

    public static String setSortOption(SortOptionPopupWindow window, String sortOption) {
        window.sortOption = sortOption;
        return sortOption;
    }

    public static String describe(SortOptionPopupWindow window) {
        return window.describeSort();
    }

    public static MediaQuery.SortDirection setSortOrder(SortOptionPopupWindow window, MediaQuery.SortDirection sortOrder) {
        window.sortOrder = sortOrder;
        return sortOrder;
    }

    public final void hideInapplicable(int tabId) {
        // Audio has no date or resolution option; the photo and tab_pip_photo tabs have no
        // duration option; every other tab keeps all options.
        if (tabId == R.id.tab_audio) {
            contentView.findViewById(R.id.by_date).setVisibility(View.GONE);
            contentView.findViewById(R.id.by_resolution).setVisibility(View.GONE);
        } else if (tabId == R.id.tab_photo || tabId == R.id.tab_pip_photo) {
            contentView.findViewById(R.id.by_duration).setVisibility(View.GONE);
        }
    }

    public void show(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        // Runs after showing, so the radio buttons reflect the current fields each time; a check
        // that changes the order selection also triggers SortOrderCheckListener and, through it,
        // onSortChanged.
        syncChecks();
    }

    public final void bindListeners() {
        final RadioGroup sortOptionGroup = (RadioGroup) contentView.findViewById(R.id.group_sort_option);
        sortOptionGroup.setOnCheckedChangeListener(new RadioGroupCheckListener(this));
        final RadioGroup sortOrderGroup = (RadioGroup) contentView.findViewById(R.id.group_sort_order);
        sortOrderGroup.setOnCheckedChangeListener(new SortOrderCheckListener(this));
    }

    public static int orderToId(MediaQuery.SortDirection order) {
        // Only ASC maps to the ascending button; DESC falls through to the descending one, and a
        // null order throws from the switch.
        switch (order) {
            case ASC:
                return R.id.order_asc;
        }
        return R.id.order_des;
    }

    public static int sortOptionToId(String sortOption) {
        // NAME is matched with contains, so any sortOption that is a substring of the name column,
        // including an empty string, selects by_name; the other keys need an exact match, and
        // anything unmatched selects by_date.
        if (MediaQuery.SortKey.NAME.column.contains(sortOption)) {
            return R.id.by_name;
        } else if (MediaQuery.SortKey.DATE_TAKEN.column.equals(sortOption)) {
            return R.id.by_date;
        } else if (MediaQuery.SortKey.DURATION.column.equals(sortOption)) {
            return R.id.by_duration;
        } else if (MediaQuery.SortKey.SIZE.column.equals(sortOption)) {
            return R.id.by_file_size;
        } else if (MediaQuery.SortKey.RESOLUTION.column.equals(sortOption)) {
            return R.id.by_resolution;
        }
        return R.id.by_date;
    }

    public void syncChecks() {
        final RadioGroup sortOptionGroup = (RadioGroup) contentView.findViewById(R.id.group_sort_option);
        sortOptionGroup.check(sortOptionToId(sortOption));
        final RadioGroup sortOrderGroup = (RadioGroup) contentView.findViewById(R.id.group_sort_order);
        sortOrderGroup.check(orderToId(sortOrder));
    }

    public static String optionIdToKey(int id) {
        switch (id) {
            case R.id.by_date:
                // The date button maps to DATE_MODIFIED or DATE_TAKEN depending on
                // StorageUtils.useDateModified, which is read on each call.
                return (StorageUtils.useDateModified() ? MediaQuery.SortKey.DATE_MODIFIED : MediaQuery.SortKey.DATE_TAKEN).column;
            case R.id.by_duration:
                return MediaQuery.SortKey.DURATION.column;
            case R.id.by_file_size:
                return MediaQuery.SortKey.SIZE.column;
            case R.id.by_name:
                return MediaQuery.SortKey.NAME.column;
            case R.id.by_resolution:
                return MediaQuery.SortKey.RESOLUTION.column;
        }
        // Unknown IDs recurse once with by_date, a matched case, so the result is the date key and
        // the recursion ends.
        return optionIdToKey(R.id.by_date);
    }

    public static MediaQuery.SortDirection idToOrder(int id) {
        switch (id) {
            case R.id.order_asc:
                return MediaQuery.SortDirection.ASC;
            case R.id.order_des:
                return MediaQuery.SortDirection.DESC;
        }
        // Unknown IDs recurse once with order_des, so they give DESC.
        return idToOrder(R.id.order_des);
    }

    public final String describeSort() {
        // Example: sortOption "name" and DESC give "name DESC", the string passed to the listener
        // and the same form the constructor parses.
        return sortOption + ' ' + sortOrder;
    }

    public interface OnSortChangedListener {
        void onSortChanged(String sortString);
    }

    /**
     * Default listener used when none is given; it only writes each sort string to the debug log.
     */
    private class LoggingSortListener implements SortOptionPopupWindow.OnSortChangedListener {
        @Override
        public void onSortChanged(String sortString) {
            Log.d(TAG, "test listener: " + sortString);
        }
    }
}
