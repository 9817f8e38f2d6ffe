/*
 * Dialog for choosing a Ken Burns motion: none, random or custom. newInstance stores the effect's
 * type and a PreviewTransition parcel of it in the arguments, and onCreate reads both back.
 * onAttach takes a MotionListener from the host activity, and onCreateView inflates the layout and
 * wires the radio group and buttons to helper listener classes. Those classes reach the dialog's
 * state through the static accessors and close it through dismissSelf, which also tells the
 * optional DismissListener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.preview.parcel.PreviewTransition;
import app.timeline.RoiSetting;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Locale;

public class KenBurnsDialog extends BaseOptionsDialog {
    public DismissListener dismissListener;
    public RoiSetting effect;
    public MotionListener listener;
    /**
     * When true, the random-motion button is disabled. It is read only inside setupMotionOptions,
     * so set it before the view is created.
     */
    public boolean locked;
    /**
     * Read from the 'roiEffectType' argument in onCreate. The radio group's initial check comes
     * from effect instead, and listener classes can change this field through setMotionType.
     */
    public int motionType;
    public RadioGroup motionGroup;

    public interface MotionListener {
        void onEffectApply(RoiSetting effect);

        void onMotionApplyAll(int motionType, RoiSetting effect);

        void onMotionSelected(int motionType, RoiSetting effect);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The host activity must implement this. onAttach casts to it and throws a ClassCastException
     * naming the activity otherwise.
     */
    public interface ListenerProvider {
        MotionListener getListener();
    }

    public static int getMotionType(KenBurnsDialog dialog) {
        return dialog.motionType;
    }

    public static MotionListener getListener(KenBurnsDialog dialog) {
        return dialog.listener;
    }

    public static RoiSetting getEffect(KenBurnsDialog dialog) {
        return dialog.effect;
    }

    public static void dismissSelf(KenBurnsDialog dialog) {
        dialog.notifyDismiss();
    }

    public static int setMotionType(KenBurnsDialog dialog, int motionType) {
        dialog.motionType = motionType;
        return motionType;
    }

    public static void writeMotionType(Bundle target, int motionType) {
        putMotionType(target, motionType);
    }

    public static String getMotionName(RoiSetting effect) {
        return describeMotion(effect);
    }

    /**
     * A null bundle yields 0, the value treated as no motion elsewhere in this class. A missing
     * key also yields 0 through Bundle.getInt.
     */
    public static int readMotionType(Bundle args) {
        if (args == null) {
            return 0;
        }
        return args.getInt("roiEffectType");
    }

    /**
     * Expects the 'roiEffect' parcel written by putEffectParcel, which newInstance always writes.
     * A null bundle yields no effect.
     */
    public static RoiSetting readEffect(Bundle args) {
        if (args == null) {
            return null;
        }
        return ((PreviewTransition) args.getParcelable("roiEffect")).getTransition();
    }

    public static void putMotionType(Bundle target, int motionType) {
        if (target == null) {
            return;
        }
        target.putInt("roiEffectType", motionType);
    }

    /**
     * Writes the same key as putMotionType, storing the effect's type or 0 for a null effect, so
     * the later of the two calls wins.
     */
    public static void putEffect(Bundle target, RoiSetting effect) {
        if (target == null) {
            return;
        }
        target.putInt("roiEffectType", effect != null ? effect.getType() : 0);
    }

    public static void putEffectParcel(Bundle target, RoiSetting effect) {
        if (target == null) {
            return;
        }
        target.putParcelable("roiEffect", new PreviewTransition(effect));
    }

    /**
     * Type 1 maps to random and type 2 to custom. Any other type, or a null effect, counts as no
     * motion; for example, type 3 gives 'No Motion'.
     */
    public static String describeMotion(RoiSetting effect) {
        if (effect == null) {
            return "No Motion";
        }
        int type = effect.getType();
        if (type != 1) {
            if (type == 2) {
                return "Custom Motion";
            }
            return "No Motion";
        }
        return "Random Motion";
    }

    public KenBurnsDialog setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public KenBurnsDialog setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public static KenBurnsDialog newInstance(RoiSetting effect) {
        KenBurnsDialog fragment = new KenBurnsDialog();
        Bundle args = new Bundle();
        putEffect(args, effect);
        putEffectParcel(args, effect);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setupWindow() {
        // The no-title request must come before content is set, so onCreateView calls this before
        // inflating. The transparent background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void adjustLayoutForLocale() {
        // Only a German default language changes anything: the window becomes 400dp wide and the
        // button row 80dp tall. It runs from onResume, when the window and content view exist; if
        // either is null, the rest is skipped.
        if (!Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) TextFitUtil.dpToPx(400.0f);
        window.setAttributes(params);
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.dialog_buttons);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lp.height = (int) TextFitUtil.dpToPx(80.0f);
        ll.setLayoutParams(lp);
    }

    public final void setupMotionOptions(View view) {
        // The checked button follows the stored effect's type, not the motionType field. The
        // change listener is attached after the initial check, so setting that check does not fire
        // it.
        this.motionGroup = (RadioGroup) view.findViewById(R.id.radiogroup_kenburns_motion_effect);
        int motionType = 0;
        RoiSetting roiSetting = this.effect;
        if (roiSetting != null) {
            motionType = roiSetting.getType();
        }
        if (motionType == 1) {
            this.motionGroup.check(R.id.radiobutton_kenburns_random_motion);
        } else if (motionType != 2) {
            this.motionGroup.check(R.id.radiobutton_kenburns_no_motion);
        } else {
            this.motionGroup.check(R.id.radiobutton_kenburns_custom_motion);
        }
        this.motionGroup.setOnCheckedChangeListener(new KenBurnsMotionListener(this));
        // Custom motion also gets a click listener. Tapping it while already checked fires no
        // checked-change event, so without this the tap would not reach RoiConfirmClickListener.
        this.motionGroup.findViewById(R.id.radiobutton_kenburns_custom_motion).setOnClickListener(new RoiConfirmClickListener(this));
        View random = this.motionGroup.findViewById(R.id.radiobutton_kenburns_random_motion);
        if (random == null) {
            return;
        }
        random.setEnabled(!this.locked);
    }

    public final void bindButtons(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(new DismissClickListener5(this));
        view.findViewById(R.id.apply).setOnClickListener(new ApplyEffectClickListener(this));
        view.findViewById(R.id.apply_all).setOnClickListener(new ApplyAllClickListener(this));
        view.findViewById(R.id.imagebutton_custom_editing).setOnClickListener(new ApplyClickListener3(this));
    }

    public final void setupViews(View view) {
        // Without a MotionListener nothing is wired: the radio group keeps its layout state and
        // the buttons have no handlers.
        if (this.listener == null) {
            return;
        }
        setupMotionOptions(view);
        bindButtons(view);
    }

    public final void notifyDismiss() {
        dismiss();
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = ((ListenerProvider) activity).getListener();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ListenerProvider.class.getSimpleName());
        }
    }

    @Override // android.app.Fragment
    public void onResume() {
        super.onResume();
        adjustLayoutForLocale();
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        // Cleared so no listener from the departing activity is kept. ApplyClickListener3 checks
        // for null before calling it.
        this.listener = null;
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.motionType = readMotionType(args);
        this.effect = readEffect(args);
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupWindow();
        FlurryAnalytics.logEventWithParams("edit_kenburn_dialog_open", new HashMap<>());
        View root = inflater.inflate(R.layout.layout_kenburns, container, false);
        setupViews(root);
        return root;
    }
}
