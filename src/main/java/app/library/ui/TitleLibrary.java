/*
 * Title effect library page. The constructor chooses the aspect suffix from the orientation,
 * createItem wraps each effect in a TitleItem with the stored duration, and the static helpers
 * compare the joined "Title" effect names with the stored visited ids to decide whether titles
 * count as new.
 */
package app.library.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.MovieView;

import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.TitleItem;
import app.util.SettingsStore;
import app.diagnostics.StringUtils;
import glfx.param.Effect;

/**
 * Title presentation
 */

public class TitleLibrary extends AbsEffectLibrary<LibraryUnit> {

    public TitleLibrary(BaseActivity activity, String path, LibraryTabs.ItemListener listener) {
        // Portrait uses "9_16". Every other orientation, including square, uses "16_9".
        super(activity, path, (MovieView.isPortrait()? "9_16" : "16_9"), listener);
    }

    /**
     * Stores the current title ids as visited, or clears them.
     * 
     * @param isSingleSided true to clear the visited title ids
     */
    public static void applyTitleSetting(boolean isSingleSided) {
        // A true argument stores an empty value. A false one stores the current joined "Title"
        // names.
        if (isSingleSided) {
            SettingsStore.setVisitedTitleIds(App.getAppContext(), "");
        } else {
            SettingsStore.setVisitedTitleIds(App.getAppContext(), joinEffectNames("Title"));
        }
    }

    public static boolean isTitleChanged() {
        String newIds = joinEffectNames("Title");
        String oldIds = SettingsStore.getVisitedTitleIds(App.getAppContext());
        // An empty stored value counts as changed, so isTitleChanged returns true after
        // applyTitleSetting(true) as well as when the names differ.
        if (StringUtils.isEmpty(oldIds) || !(newIds.equals(oldIds))) {
            return true;
        }else return false;
    }

    @Override
    public LibraryPageAdapter createPage(BaseActivity activity, String aspectSuffix, LibraryTabs.ItemListener listener) {
        return new TitleLibrary(activity, aspectSuffix, listener);
    }

    @Override
    public TitleItem createItem(Effect effect) {
        // 5000000L is the fallback given to getTitleDurationMs when no duration is stored.
        return new TitleItem(effect, SettingsStore.getTitleDurationMs(App.getAppContext(), 5000000L));
    }

    @Override
    public String getDatabaseName() {
        return "Title";
    }

    @Override
    public String getLibraryFolder() {
        return "From_TitleLibrary";
    }
}
