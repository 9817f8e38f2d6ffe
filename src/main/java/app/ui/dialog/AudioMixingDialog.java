/*
 * Builds a volume mixer dialog with one slider-and-number row per track: master first, then each
 * PIP track, then each audio track, then cancel and apply buttons. Starting volumes come from a
 * VolumeListener that the host activity supplies in onAttach. The same listener later receives the
 * edited values as a map from track id to a fraction between 0 and 1. Rows are created by
 * buildControls during onCreateView and read back by collectVolumeMap on apply, so that method
 * relies on buildControls having run to the end. Each row keeps its text box and seek bar in step
 * through listeners attached in bindTrack.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.diagnostics.StringUtils;
import app.iap.DeviceCapabilityManager;
import app.iap.IntRangeInputFilter;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioMixingDialog extends BaseOptionsDialog {

    /**
     * Set in onAttach and cleared in onDetach; buildControls builds nothing while it is null, and
     * bindTrack reads it without a check.
     */
    public VolumeListener listener;
    public View view;
    public TrackVolumeController masterVolumeControl;
    /**
     * PIP rows, indexed by PIP track number; collectVolumeMap and hideUnusedTracks read entries
     * from 0 up to the device maximum.
     */
    public ArrayList<TrackVolumeController> trackControls;
    /**
     * Audio rows, indexed by audio track number in the same way.
     */
    public ArrayList<TrackVolumeController> audioControls;

    public AudioMixingDialog() {
        super();
    }

    /**
     * Static accessor used by ApplyClickListener.
     */
    public static VolumeListener getListener(AudioMixingDialog dialog) {
        return dialog.listener;
    }

    public static HashMap<Integer, Float> collectVolumes(AudioMixingDialog dialog) {
        return dialog.collectVolumeMap();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement VolumeListenerProvider; any other activity gets a
            // ClassCastException whose message names that interface, so the failure shows at
            // attach time.
            VolumeListenerProvider provider = (VolumeListenerProvider) activity;
            listener = provider.getVolumeListener();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + VolumeListenerProvider.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_audio_mixing_dialog, container, false);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new TabletLayoutListener(this));
        buildControls(inflater, view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, buildControls finds no listener and builds nothing until the next onAttach
        // sets one again.
        listener = null;
        view = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window fills the screen while the transparent InsetDrawable background leaves 40
            // dp left and right and 16 dp top and bottom; at density 2.0 that is 80 px and 32 px.
            // Density comes from system resources, and the int cast drops any fraction.
            float dipX = 40 * Resources.getSystem().getDisplayMetrics().density;
            float dipY = 16 * Resources.getSystem().getDisplayMetrics().density;
            int x = (int) dipX;
            int y = (int) dipY;
            InsetDrawable inset = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), x, y, x, y);
            dialog.getWindow().setBackgroundDrawable(inset);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void buildControls(LayoutInflater inflater, View rootView) {
        // Without a listener there are no starting volumes to show, so no rows or buttons are
        // created; the same holds when the layout lacks the container.
        VolumeListener listener = this.listener;
        if (listener == null) {
            return;
        }
        LinearLayout control_container = rootView.findViewById(R.id.audioMixingSection_volume_control_container);
        if (control_container == null) {
            return;
        }
        // The master row uses the track id from TimelineEditor.getFirstIndex, the same key
        // collectVolumeMap stores its value under.
        masterVolumeControl = new TrackVolumeController(inflater, TimelineEditor.getFirstIndex(), R.drawable.icon_audio_mixing_master);
        control_container.addView(masterVolumeControl.getView());
        bindTrack(masterVolumeControl);
        // Build PIP controllers
        final int[] pipIcons = new int[]{
                R.drawable.icon_audio_mixing_pip1,
                R.drawable.icon_audio_mixing_pip2,
                R.drawable.icon_audio_mixing_pip3,
                R.drawable.icon_audio_mixing_pip4,
                R.drawable.icon_audio_mixing_pip5,
                R.drawable.icon_audio_mixing_pip6,
                R.drawable.icon_audio_mixing_pip7,
                R.drawable.icon_audio_mixing_pip8,
                R.drawable.icon_audio_mixing_pip9
        };
        trackControls = new ArrayList<>();

        // Index of the last visible PIP track reported by the editor, or -1 when the activity is
        // not an EditorActivity or has no timeline controller.
        int pipCount = -1;

        Activity activity = getActivity();
        if (activity instanceof EditorActivity) {
            EditorActivity editor = (EditorActivity) activity;
            pipCount = editor.timelineController != null
                    ? editor.findLastVisibleTrack(editor.timelineController.getTimelineState()) : -1;
        }

        // Rows are added in index order, so trackControls.get(i) is PIP track i. This loop never
        // hides rows 0 and 1; a higher row is hidden only when its index is past pipCount. For
        // example, pipCount 3 keeps rows 0 to 3, and pipCount -1 keeps only rows 0 and 1.
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            trackControls.add(new TrackVolumeController(inflater, TimelineEditor.getPipId(i), pipIcons[i]));
            control_container.addView(trackControls.get(i).getView());
            if((i > 1) && (i > pipCount)){
                trackControls.get(i).getView().setVisibility(View.GONE);
            }
        }
        // When PIP is available every PIP row is bound to its current volume; otherwise the rows
        // stay unbound and all of them are hidden.
        if(DeviceCapabilityManager.isPipAvailable()) {
            for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
                bindTrack(trackControls.get(i));
            }
        }else{
            hideUnusedTracks();
        }
        // Build audio controllers
        int audioCapacity = DeviceCapabilityManager.getMaxAudioTrackCount();
        int[] audioIcons = new int[]{
                R.drawable.icon_audio_mixing_audio1,
                R.drawable.icon_audio_mixing_audio2,
        };
        audioControls = new ArrayList<>();
        // One audio row per slot reported by DeviceCapabilityManager, each given the icon at the
        // same index of audioIcons.
        for (int i = 0; i < audioCapacity; i++) {
            audioControls.add(new TrackVolumeController(inflater, TimelineEditor.getAudioId(i), audioIcons[i]));
            control_container.addView(audioControls.get(i).getView());
            bindTrack(audioControls.get(i));
        }
        // Bind buttons
        bindButtons(rootView);
    }

    /**
     * Loads the stored volume into one row and links its text box and seek bar. The listener's
     * fraction is scaled to a whole percent with truncation, so 0.755 becomes 75. Text and
     * progress are set before the TextWatcher and seek bar listener are attached, so this initial
     * fill does not pass through them. Throws IllegalStateException when the row layout lacks
     * either widget.
     */
    public final void bindTrack(TrackVolumeController controller) {
        SeekBar bar = (SeekBar) controller.getSeekBar();
        EditText edit = (EditText) controller.getEditText();
        if (bar == null || edit == null) {
            throw new IllegalStateException("Layout is abnormal: bar[" + bar + "], edit[" + edit + "]");
        }

        int volume = (int) (listener.getVolume(controller.getTrackId()) * 100);
        edit.setText(String.valueOf(volume));
        // Typed input goes through an IntRangeInputFilter with bounds 0 and 100.
        edit.setFilters(new InputFilter[] { new IntRangeInputFilter(0, 100) });
        bar.setProgress(volume);
        edit.addTextChangedListener(new SeekBarTextWatcher(this, bar));
        edit.setOnEditorActionListener(new HideKeyboardOnDoneListener2(this));
        edit.setOnFocusChangeListener(new SeekBarFocusListener(this, bar));
        bar.setOnSeekBarChangeListener(new SeekBarProgressListener(this, edit));
    }


    public final void bindButtons(View rootView) {
        rootView.findViewById(R.id.cancel).setOnClickListener(new DismissAllowingStateListener(this));
        rootView.findViewById(R.id.apply).setOnClickListener(new ApplyClickListener(this));
    }

    /**
     * Reads a percentage from a text box. A null box, empty text or text that does not parse as an
     * int all give 0, and the result is clamped to 0..100, so "150" gives 100 and "-5" gives 0.
     */
    public static int parseVolume(EditText edit) {
        if (edit == null) {
            return 0;
        }
        int volume = 0;
        try {
            if (!StringUtils.isEmpty(edit.getText())) {
                volume = Integer.parseInt(edit.getText().toString());
            }
        } catch (NumberFormatException e) {
            volume = 0;
        }
        return Math.min(100, Math.max(0, volume));
    }

    /**
     * Builds the map handed to VolumeListener.onVolumesChanged: each row's percent divided by 100,
     * keyed by its TimelineEditor track id, so text "75" becomes 0.75f. Hidden and unbound rows
     * are read too, using whatever their text box holds. Loop counts come from
     * DeviceCapabilityManager and must match the list sizes built in buildControls.
     */
    public final HashMap<Integer, Float> collectVolumeMap() {
        HashMap<Integer, Float> map = new HashMap<>();
        int volume = parseVolume((EditText) masterVolumeControl.getEditText());
        map.put(TimelineEditor.getFirstIndex(), volume / 100f);

        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            if (trackControls.get(i) == null)
                continue;
            EditText edit = (EditText) trackControls.get(i).getEditText();
            volume = parseVolume(edit);
            map.put(TimelineEditor.getPipId(i), volume / 100f);
        }

        for (int i = 0; i < DeviceCapabilityManager.getMaxAudioTrackCount(); i++) {
            if (audioControls.get(i) == null)
                continue;

            EditText edit = (EditText) audioControls.get(i).getEditText();
            volume = parseVolume(edit);
            map.put(TimelineEditor.getAudioId(i), volume / 100f);
        }
        return map;
    }

    /**
     * One track's row: an inflated view with an icon, a text box and a seek bar, plus the timeline
     * track id it edits. As a non-static inner class, each instance holds a reference to its
     * dialog.
     */
    class TrackVolumeController {
        public final View view;
        public final int trackId;

        public TrackVolumeController(LayoutInflater inflater, int trackId, int iconId) {
            // The view is inflated with no parent, so its layout params are set here: content
            // width and full container height inside the LinearLayout.
            view = inflater.inflate(R.layout.layout_audio_mixing_track_volume_controller, null, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.trackId = trackId;
            setIcon(iconId);
        }

        // Layout Access
        public View getView() {
            return view;
        }

        /**
         * Looks the widget up by id on each call; null when the row has no such view.
         */
        public View getEditText() {
            View v = view;
            if (v == null) {
                return null;
            }
            return view.findViewById(R.id.audioMixing_editText);
        }

        public View getSeekBar() {
            View v = view;
            if (v == null) {
                return null;
            }
            return view.findViewById(R.id.audioMixing_seekBar);
        }

        /**
         * Does nothing when the row has no icon view; otherwise loads the drawable through App's
         * resources.
         */
        public final void setIcon(int resourceId) {
            View v = view;
            if (v == null) {
                return;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.audioMixing_icon);
            if (imageView == null) {
                return;
            }
            imageView.setImageDrawable(App.getAppResources().getDrawable(resourceId));
        }

        // Data Access
        public int getTrackId() {
            return trackId;
        }

    }

    /**
     * Host-side volume store: getVolume returns a fraction shown as a percent, so 1.0 appears as
     * 100. onVolumesChanged receives every row's new fraction on apply.
     */
    public interface VolumeListener {
        float getVolume(int trackId);
        void onVolumesChanged(HashMap<Integer, Float> volumes);
    }

    public interface VolumeListenerProvider {
        VolumeListener getVolumeListener();
    }

    /**
     * Hides every PIP row, however many tracks are in use; used when PIP is unavailable. Entries
     * that are null or have no view are skipped.
     */
    public final void hideUnusedTracks() {
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            TrackVolumeController controller = trackControls.get(i);
            if (controller == null || controller.getView() == null) {
                continue;
            }
            controller.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor for the root view, which is null once the dialog is detached.
     */
    public static View getRootView(AudioMixingDialog dialog) {
        return dialog.view;
    }
}
