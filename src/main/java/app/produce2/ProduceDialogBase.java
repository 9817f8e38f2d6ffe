/*
 * Binds one produce panel to the views under its root id and keeps its profile and storage choice,
 * each with one step of undo. The constructor finds the root view, hooks the header and settings
 * clicks, then runs the subclass's setupViews and setupListeners before reporting onPanelReady to
 * the callback. Radio groups are rebuilt from the profile and storage lists, and each radio
 * carries its item as a view tag so the checked one can be read back. Quality and frame rate live
 * in shared settings, while per-panel production counts go to the "produce_count" store.
 */
package app.produce2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.diagnostics.AsyncCallback;
import app.diagnostics.PreferenceStore;
import app.iap.ViewAnimations;
import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;
import app.timeline.TimelineEditor;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

/**
 * One produce panel of the produce screen (movie, Facebook, YouTube, share, project export),
 * bound to the views under its root id. The panel's detail view slides in when its header is
 * clicked; the activity hears every choice through the DialogCallback.
 */
public abstract class ProduceDialogBase {

    /**
     * Output quality; each profile table holds a bitrate per quality and frame-rate band.
     */
    public enum DialogOption {
        LOW(R.string.produce_quality_low),
        MEDIUM(R.string.produce_quality_medium),
        HIGH(R.string.produce_quality_high);

        private final int labelResId;

        DialogOption(int labelResId) {
            this.labelResId = labelResId;
        }

        /** The quality the produce settings stored under "current_bitrate_id"; MEDIUM before any. */
        public static DialogOption getCurrent() {
            // The stored value is the ordinal, so the default MEDIUM.getId() is 1. A stored id
            // that matches no constant, e.g. 5, falls back to MEDIUM.
            int id = SettingsStore.getInt2("current_bitrate_id", MEDIUM.getId(), App.getAppContext());
            for (DialogOption option : values()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            return MEDIUM;
        }

        public static void setCurrent(DialogOption option) {
            SettingsStore.setInt("current_bitrate_id", option.getId(), App.getAppContext());
        }

        /**
         * The ordinal is what gets persisted (LOW 0, MEDIUM 1, HIGH 2), so reordering the
         * constants changes which quality an already stored id means.
         */
        public int getId() {
            return ordinal();
        }

        public int getLabelResId() {
            return labelResId;
        }

        public String getDisplayName() {
            return App.getStringRes(labelResId);
        }

        /**
         * Delegates to the profile's own table, so a null profile throws NullPointerException.
         */
        public int getBitrate(ProduceProfile profile, int fps) {
            return profile.getBitrate(this, fps);
        }
    }

    /**
     * Output frame rate.
     */
    public enum FrameRate {
        FR30(30, R.string.produce_frame_rate_30),
        FR60(60, R.string.produce_frame_rate_60);

        private final int fps;
        private final int nameRes;

        FrameRate(int fps, int nameRes) {
            this.fps = fps;
            this.nameRes = nameRes;
        }

        /** The frame rate the produce settings stored under "current_frame_rate"; FR30 before any. */
        public static FrameRate getCurrent() {
            // Unlike the quality, the frame rate is stored as the fps number itself. 60 maps to
            // FR60, and any other number, e.g. 24, falls back to FR30.
            int fps = SettingsStore.getInt2("current_frame_rate", FR30.getValue(), App.getAppContext());
            for (FrameRate rate : values()) {
                if (rate.getValue() == fps) {
                    return rate;
                }
            }
            return FR30;
        }

        public static void setCurrent(FrameRate rate) {
            SettingsStore.setInt("current_frame_rate", rate.getValue(), App.getAppContext());
        }

        public int getFps() {
            return fps;
        }

        public int getValue() {
            return fps;
        }

        /**
         * Returns the string resource id, not the text; same value as getNameRes.
         */
        public int getLabel() {
            return nameRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        public String getDisplayName() {
            return App.getStringRes(nameRes);
        }
    }

    /**
     * Panels that hand the produced video to other apps; a limited panel offers only the packages
     * it allows.
     */
    public interface ExternalPackageChecker {
        boolean isPackageLimited();

        boolean isPackageAllowed(String packageName);
    }

    /**
     * What the produce screen hears from its panels.
     */
    public interface DialogCallback {
        TimelineEditor getMovie(ProduceDialogBase panel);

        void onPanelSelected(ProduceDialogBase panel);

        void onProduceRequested(ProduceDialogBase panel);

        /** The Facebook, YouTube and share panels' produce: the output goes on to be shared. */
        void onExportRequested(ProduceDialogBase panel);

        void onPanelReady(ProduceDialogBase panel);

        void onProfileChanged(ProduceDialogBase panel, ProduceProfile profile);

        void onQualityChanged(ProduceDialogBase panel, DialogOption option);

        void onFrameRateChanged(ProduceDialogBase panel, FrameRate rate);

        void onSettingsRequested();

        void onScrollToView(ProduceDialogBase panel, View view);

        void onFolderChanged(ProduceDialogBase panel, ProduceFiles folder);

        void onFileNameChanged(ProduceDialogBase panel, String filename);

        void onPreProduce(ProduceDialogBase panel, AsyncCallback callback);

        void onPanelClosed(ProduceDialogBase panel);
    }

    public final Activity activity;
    public final int rootId;
    /**
     * Looked up once in the constructor; if the activity has no view with rootId this is null and
     * the constructor throws at its first findViewById on it.
     */
    public final View rootView;
    public final DialogCallback callback;
    public String projectName;
    public final String defaultFileName;
    public String fileName;
    public final List<ProduceProfile> profiles;
    public final List<ProduceFiles> storages;
    /**
     * Both listeners are public and non-final so a subclass can swap them; each starts as its own
     * CloseListener instance.
     */
    public View.OnClickListener produceClickListener;
    public View.OnClickListener nextClickListener;

    /**
     * Selected/previous pairs keep one step of history: each check moves the current choice into
     * previous.
     */
    private ProduceProfile selectedProfile;
    private ProduceProfile previousProfile;
    private ProduceFiles selectedStorage;
    private ProduceFiles previousStorage;
    /**
     * A single slot; setPendingAction overwrites any action not yet run.
     */
    private Runnable pendingAction;
    /**
     * Makes expand and collapse no-ops when repeated, so animations never stack.
     */
    private boolean expanded = false;

    public ProduceDialogBase(Activity activity, int rootId, DialogCallback callback, String projectName) {
        // Passes null lists, so the profile and storage radios are never built and the selections
        // stay null. The fourth argument becomes projectName, defaultFileName and fileName alike.
        this(activity, rootId, callback, null, null, projectName);
    }

    public ProduceDialogBase(Activity activity, int rootId, DialogCallback callback,
                             List<ProduceProfile> profiles, List<ProduceFiles> storages, String defaultFileName) {
        this.activity = activity;
        this.rootId = rootId;
        this.rootView = activity.findViewById(rootId);
        this.callback = callback;
        this.projectName = defaultFileName;
        this.defaultFileName = defaultFileName;
        this.fileName = defaultFileName;
        this.profiles = profiles;
        this.storages = storages;
        this.produceClickListener = new CloseListener(this);
        this.nextClickListener = new CloseListener(this);

        // Without a panel_title view, a click anywhere on the root view opens the panel.
        View title = rootView.findViewById(R.id.panel_title);
        (title != null ? title : rootView).setOnClickListener(new PanelHeaderListener());
        View settings = rootView.findViewById(R.id.btn_settings);
        if (settings != null) {
            settings.setOnClickListener(new SettingsListener());
        }
        // These abstract calls run inside the superclass constructor, before any field
        // initializers of the subclass have run, so subclass fields set by their own declarations
        // or constructor are still default values here.
        setupViews();
        setupListeners();
        // The callback may be null; every use of it in this class is null-checked.
        if (callback != null) {
            callback.onPanelReady(this);
        }
    }

    public abstract void setupViews();

    public abstract void setupListeners();

    /** Frees what the panel holds; the export panel releases its cloud client here. */
    public void releaseResources() {
    }

    public void release() {
        releaseResources();
    }

    public static View getPanelView(ProduceDialogBase panel) {
        // Without a panel_content view the whole root view is shown, measured and animated.
        View detail = panel.rootView.findViewById(R.id.panel_content);
        return detail != null ? detail : panel.rootView;
    }

    /** Slides the detail view in; the activity collapses the other panels. */
    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        View panelView = getPanelView(this);
        panelView.setVisibility(View.VISIBLE);
        // Measuring with UNSPECIFIED gives the detail view's natural width even after a collapse
        // left it 0 wide; that width is the animation target.
        panelView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = panelView.getMeasuredWidth();
        ViewAnimations.animateWidthWithListener(panelView, maxWidth, new AnimationEndListener(this),
                new PanelSlideInCallback(this, maxWidth));
    }

    /** Slides the detail view out and shows its first page again. */
    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        hideKeyboard();
        View panelView = getPanelView(this);
        // The current laid-out width is read before the animation shrinks it to 0 and is handed to
        // the slide-out callback.
        int maxWidth = panelView.getWidth();
        ViewAnimations.animateWidth(panelView, 0, new PanelSlideOutCallback(this, maxWidth));
        // Runs at once, not after the animation, so the next expand opens on the first page.
        showPage(R.id.panel_detail1);
    }

    public void hidePanel() {
        collapse();
    }

    public void cancelDialog() {
        hidePanel();
    }

    /**
     * Unlike cancelDialog, this also tells the callback the panel closed, after collapsing it.
     */
    public void closeDialog() {
        hidePanel();
        if (callback != null) {
            callback.onPanelClosed(this);
        }
    }

    public void dismissDialog() {
        closeDialog();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Pages missing from the layout are skipped; the matching page is shown and the others are
     * GONE. An id outside this list hides all three.
     */
    private void showPage(int pageId) {
        int[] pages = {R.id.panel_detail1, R.id.panel_detail2, R.id.panel_storage_option};
        for (int id : pages) {
            View page = rootView.findViewById(id);
            if (page != null) {
                page.setVisibility(id == pageId ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Title, profile radios and storage radios: the views every produce panel shows. */
    public void initCommonViews() {
        setupTitle();
    }

    /**
     * The selection is set before the radios are built so the radios can check it.
     */
    public void initProfileViews() {
        setupProfileList();
        setupProfileRadios();
    }

    /**
     * Storage selection first, then radios, then the first detail page is shown.
     */
    public void initOptionViews() {
        setupStorageList();
        setupStorageRadios();
        setupDetailPanels();
    }

    /** Selects the first profile (the activity lists them best first). */
    public void setupProfileList() {
        // Only fills an empty selection, so calling again keeps the user's choice; previous equals
        // selected, so a revert before any change leaves it as is.
        if (profiles != null && !profiles.isEmpty() && selectedProfile == null) {
            selectedProfile = profiles.get(0);
            previousProfile = selectedProfile;
        }
    }

    public void setupStorageList() {
        if (storages != null && !storages.isEmpty() && selectedStorage == null) {
            selectedStorage = storages.get(0);
            previousStorage = selectedStorage;
        }
    }

    public void setupTitle() {
        TextView title = (TextView) rootView.findViewById(R.id.panel_title);
        // Text already set in the layout wins; only an empty title gets the type name.
        if (title != null && title.getText().length() == 0) {
            title.setText(getTypeName());
        }
    }

    public void setupProfileRadios() {
        RadioGroup group = (RadioGroup) rootView.findViewById(getProfileGroupId());
        if (group == null || profiles == null) {
            return;
        }
        // Clearing first lets this be called again without duplicating radios.
        group.removeAllViews();
        View.OnClickListener listener = new ProfileSelectListener(this);
        for (ProduceProfile profile : profiles) {
            RadioButton radio = new RadioButton(activity);
            // Radio ids are the profile ids, which is how group.check finds them later; two
            // profiles with the same id would share one id.
            radio.setId(profile.getId());
            radio.setText(profile.toString());
            // The tag lets getSelectedProfile read the profile back from whichever radio is
            // checked.
            radio.setTag(R.id.produce_profile, profile);
            radio.setOnClickListener(listener);
            group.addView(radio);
        }
        if (selectedProfile != null) {
            group.check(selectedProfile.getId());
        }
    }

    public void setupStorageRadios() {
        RadioGroup group = (RadioGroup) rootView.findViewById(getStorageGroupId());
        if (group == null || storages == null) {
            return;
        }
        group.removeAllViews();
        View.OnClickListener listener = new StorageSelectListener(this);
        for (ProduceFiles storage : storages) {
            RadioButton radio = new RadioButton(activity);
            radio.setId(storage.getId());
            // setText with an int takes a string resource id.
            radio.setText(storage.getNameRes());
            radio.setTag(R.id.produce_storage, storage);
            radio.setOnClickListener(listener);
            group.addView(radio);
        }
        if (selectedStorage != null) {
            group.check(selectedStorage.getId());
        }
    }

    /** The first detail page shows; the second and the storage page wait for their buttons. */
    public void setupDetailPanels() {
        showPage(R.id.panel_detail1);
    }

    public int getProfileGroupId() {
        return R.id.produce_profile_group;
    }

    public int getStorageGroupId() {
        return R.id.produce_storage_group;
    }

    public ProduceProfile getSelectedProfile() {
        RadioGroup group = (RadioGroup) rootView.findViewById(getProfileGroupId());
        if (group != null) {
            // With nothing checked the id is -1, no view is found, and the method falls back to
            // the selectedProfile field.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked != null && checked.getTag(R.id.produce_profile) != null) {
                return (ProduceProfile) checked.getTag(R.id.produce_profile);
            }
        }
        return selectedProfile;
    }

    /** Called from the profile radios: remembers the choice so a refused unlock can revert it. */
    public void onProfileChecked(ProduceProfile profile) {
        // Only the fields change; the radio was already checked by the click.
        previousProfile = selectedProfile;
        selectedProfile = profile;
    }

    public void onStorageChecked(ProduceFiles storage) {
        previousStorage = selectedStorage;
        selectedStorage = storage;
    }

    public void revertProfileSelection() {
        // Previous is left as is, so a second revert in a row changes nothing.
        selectedProfile = previousProfile;
        RadioGroup group = (RadioGroup) rootView.findViewById(getProfileGroupId());
        if (group != null && selectedProfile != null) {
            group.check(selectedProfile.getId());
        }
    }

    public void revertFolderSelection() {
        selectedStorage = previousStorage;
        RadioGroup group = (RadioGroup) rootView.findViewById(getStorageGroupId());
        if (group != null && selectedStorage != null) {
            group.check(selectedStorage.getId());
        }
    }

    /** A profile the user may not use yet keeps the produce button off until it is unlocked. */
    public void setProfileUnlocked(boolean unlocked) {
        // Only btn_next is toggled; the profile radios are then re-synced to selectedProfile.
        setOutputEnabled(unlocked);
        updateProfileViews();
    }

    public void updateProfileViews() {
        RadioGroup group = (RadioGroup) rootView.findViewById(getProfileGroupId());
        // Checks only when the radio differs, so an already matching radio is not checked again.
        if (group != null && selectedProfile != null && group.getCheckedRadioButtonId() != selectedProfile.getId()) {
            group.check(selectedProfile.getId());
        }
    }

    public void setOutputEnabled(boolean enabled) {
        View next = rootView.findViewById(R.id.btn_next);
        if (next != null) {
            next.setEnabled(enabled);
        }
    }

    public void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    public void runPendingAction() {
        // The slot is cleared before running, so the action may set a new pending action without
        // losing it, and a second call runs nothing.
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    /** Panel type from the root id's name, e.g. produce_panel_youtube gives "youtube". */
    public String getTypeName() {
        // Throws Resources.NotFoundException if rootId is not a resource id.
        String name = activity.getResources().getResourceEntryName(rootId);
        return name.startsWith("produce_panel_") ? name.substring("produce_panel_".length()) : name;
    }

    /** Profile height, quality and frame rate of this production, e.g. "720p_MEDIUM_FR30". */
    public String getFileSuffix() {
        ProduceProfile profile = getSelectedProfile();
        // Quality and frame rate come from shared settings, not from this panel. With no profile
        // the height part is dropped, e.g. "HIGH_FR60".
        return (profile == null ? "" : profile.getHeight() + "p_") + DialogOption.getCurrent().name() + "_" + FrameRate.getCurrent().name();
    }

    private PreferenceStore counts() {
        // A new store object is made on each call, all backed by the same "produce_count" name.
        return new PreferenceStore(activity, "produce_count");
    }

    public int getProduceCount(String profileName) {
        // The key joins panel type and profile text, e.g. "youtube_" plus the profile's toString;
        // an unseen key reads as 0.
        return counts().getInt(getTypeName() + "_" + profileName, 0);
    }

    /** Counts one production of this panel type at the selected profile. */
    public void recordProduction() {
        ProduceProfile profile = getSelectedProfile();
        String profileName = profile == null ? "UNKNOWN" : profile.toString();
        // Reads the count and writes it back plus one, e.g. 2 becomes 3; with no profile the count
        // goes under "UNKNOWN".
        counts().putInt2(getTypeName() + "_" + profileName, getProduceCount(profileName) + 1);
    }

    private class PanelHeaderListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The process listener runs on the same view first; expand then does nothing if the
            // panel is already open.
            new ProcessListener(ProduceDialogBase.this).onClick(view);
            expand();
        }
    }

    private class SettingsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The settings button exists only in some layouts; the activity decides what opening
            // settings means.
            if (callback != null) {
                callback.onSettingsRequested();
            }
        }
    }
}
