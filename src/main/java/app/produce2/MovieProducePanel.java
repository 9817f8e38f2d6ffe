/*
 * Produce panel for rendering a movie to a file. It fills the profile and storage choices and
 * pre-fills the file name. On confirmation it validates and sanitizes the name, logs an analytics
 * event, and hands the name and the produce request to the dialog callback. NextListener and its
 * ProduceCallback reach the produce step through the static produceMovie helper. The back and
 * cancel listeners move between the detail and storage option panels through transitionPanels, and
 * whether the storage option panel is offered is fixed at construction by sdCardOptionEnabled.
 */
package app.produce2;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.diagnostics.StringUtils;
import app.iap.Analytics;
import app.iap.TextFitUtil;
import app.iap.ViewAnimations;
import app.network.LocaleUtils;
import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

public class MovieProducePanel extends ProduceDialogBase {
    /**
     * True only when more than one storage entry was given. A null or single-entry list disables
     * the storage option path and selects the plain title.
     */
    public final boolean sdCardOptionEnabled;

    public MovieProducePanel(final Activity activity, final int rootResId, final DialogCallback callback, final List<ProduceProfile> profiles, final List<ProduceFiles> files, String defaultFileName) {
        super(activity, rootResId, callback, profiles, files, defaultFileName);
        this.sdCardOptionEnabled = files != null && files.size() > 1;

        TextView panelTitle = (TextView) rootView.findViewById(R.id.panel_title);
        TextView triggerBtn = (TextView) rootView.findViewById(R.id.btn_next);
        triggerBtn.setText(R.string.btn_produce);
        // In Russian, the produce button and the settings button both get the smaller text size.
        // triggerBtn is reused to hold the second button.
        if(LocaleUtils.isRussian()) {
            TextFitUtil.setTextSizeFromRes(triggerBtn, R.dimen.produce_panel_button_text_smaller_size);
            triggerBtn = (TextView) rootView.findViewById(R.id.btn_settings);
            TextFitUtil.setTextSizeFromRes(triggerBtn, R.dimen.produce_panel_button_text_smaller_size);
        }
        if (sdCardOptionEnabled) {
            panelTitle.setText(R.string.produce_panel_movie_with_sd_card);
        } else {
            panelTitle.setText(R.string.produce_panel_movie);
        }
    }

    /**
     * These static entry points let listeners and callbacks holding only a panel reference reach
     * its instance methods.
     */
    public static void produceMovie(MovieProducePanel panel) {
        panel.produceWithFileName();
    }

    public static boolean hasSdCardOption(MovieProducePanel panel) {
        return panel.sdCardOptionEnabled;
    }

    public final void produceWithFileName() {
        // With no callback, nothing could receive the name or the request, so the call does
        // nothing.
        if (callback == null) {
            return;
        }

        TextView fileNameEdit = ((TextView) rootView.findViewById(R.id.edit_filename));
        String fileName = fileNameEdit.getText().toString();
        // On a failed check nothing is logged, recorded or requested. The field is passed along
        // with its text.
        if (!TextFitUtil.validateProjectName(fileName, fileNameEdit)) {
            return;
        }

        fileName = StringUtils.sanitizeName(fileName);

        // The event reads the raw field text and the produce count before recordProduction runs.
        // The callback gets the sanitized name plus an underscore and getFileSuffix(); for example
        // "Trip" with suffix "01" becomes "Trip_01". onProduceRequested is sent last.
        logProduceEvent();
        callback.onFileNameChanged(this, fileName + "_" + getFileSuffix());
        recordProduction();
        callback.onProduceRequested(this);
    }

    public final void logProduceEvent(){
        ProduceProfile profile = getSelectedProfile();
        String profileString = profile == null ? "UNKNOWN" : profile.toString();
        String fileName = ((TextView) rootView.findViewById(R.id.edit_filename)).getText().toString();
        // The unsanitized field text is compared with the default name. Any edit therefore counts
        // as changed, even one that sanitizing would undo.
        String ouputNameStatus = StringUtils.isEqual(defaultFileName, fileName) ? "not_changed_output_name" : "changed_output_name";
        // For example "produce_count:" followed by the count for this profile string, which is
        // "UNKNOWN" when no profile is selected.
        String produceCountStr = "produce_count" + ":" + getProduceCount(profileString);
        Analytics.logEvent("Produce_type", "produce_movie", "produce_movie_" + profileString, ouputNameStatus, produceCountStr);
    }

    @Override
    public void setupViews() {
        // The lists are filled first, then the title and the radios. The default file name set at
        // the end is the value logProduceEvent later compares against.
        setupProfileList();
        setupStorageList();

        setupTitle();

        setupProfileRadios();
        setupStorageRadios();

        EditText fileNameEdit = (EditText) rootView.findViewById(R.id.edit_filename);
        fileNameEdit.setText(defaultFileName);
    }

    @Override
    public void setupListeners() {
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new CancelListener(this));
        ((TextView) rootView.findViewById(R.id.btn_next)).setOnClickListener(new ProduceConfirmListener(this));

        // Detail panels are wired between the main buttons and the storage option buttons.
        // btn_cancel2 on the second detail panel acts as a back button.
        setupDetailPanels();

        rootView.findViewById(R.id.btn_next_of_storage_option).setOnClickListener(new NextListener(this));
        rootView.findViewById(R.id.btn_cancel_of_storage_option).setOnClickListener(new StorageCancelListener(this));
        rootView.findViewById(R.id.btn_cancel2).setOnClickListener(new DetailBackListener(this));
    }

    public static void transitionPanels(MovieProducePanel panel, View sender, View receiver) {
        panel.transitionPanels(sender, receiver);
    }

    /**
     * The receiver fades in and the sender fades out, and both animations start in the same call.
     */
    public final void transitionPanels(final View sender, final View receiver) {
        ViewAnimations.fadeIn(receiver);
        ViewAnimations.fadeOut(sender);
    }
}
