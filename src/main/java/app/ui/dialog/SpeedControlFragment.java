/*
 * Fragment with three switches for ease-in, ease-out and mute. On attach it takes a
 * SpeedControlCallback from the host activity, which must implement SpeedControlHost. When the
 * view is created, each switch is set from the callback's current value and given a listener that
 * writes changes back to the callback. The callback is cleared on detach, and each listener checks
 * it for null.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import app.iap.TextFitUtil;
import app.network.LocaleUtils;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

public class SpeedControlFragment extends Fragment {

    /**
     * Implemented by the activity hosting this fragment; onAttach casts the activity to this type.
     */
    public interface SpeedControlHost {
        SpeedControlCallback getSpeedControlCallback();
    }

    public interface SpeedControlCallback {
        void setEaseInEnabled(boolean enabled);
        boolean isEaseInEnabled();
        void setEaseOutEnabled(boolean enabled);
        boolean isEaseOutEnabled();
        void setMuteEnabled(boolean enabled);
        boolean isMuteEnabled();
    }

    public Switch easeInSwitch;
    public Switch easeOutSwitch;
    public Switch muteSwitch;
    public SpeedControlCallback callback;

    public static Switch getEaseInSwitch(SpeedControlFragment fragment) {
        return fragment.easeInSwitch;
    }

    public static Switch getEaseOutSwitch(SpeedControlFragment fragment) {
        return fragment.easeOutSwitch;
    }

    public static Switch getMuteSwitch(SpeedControlFragment fragment) {
        return fragment.muteSwitch;
    }

    public static SpeedControlCallback getCallback(SpeedControlFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a SpeedControlHost fails here with a ClassCastException naming
            // both the activity and the interface.
            SpeedControlHost host = (SpeedControlHost) activity;
            callback = host.getSpeedControlCallback();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + SpeedControlHost.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speed_control, container, false);
        bindAll(view);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that switch changes after detach reach no callback.
        callback = null;
    }

    public final void bindEaseIn(View item) {
        easeInSwitch = (Switch) item.findViewById(R.id.easeInSwitch);
        // The switch is set before its listener is attached, so this initial state is not reported
        // back to the callback.
        easeInSwitch.setChecked(callback.isEaseInEnabled());
        easeInSwitch.setOnCheckedChangeListener(new EaseInCheckedListener(this));
    }

    public final void bindEaseOut(View item) {
        easeOutSwitch = (Switch) item.findViewById(R.id.easeOutSwitch);
        easeOutSwitch.setChecked(callback.isEaseOutEnabled());
        easeOutSwitch.setOnCheckedChangeListener(new EaseOutCheckedListener(this));
    }

    public final void bindMute(View item) {
        muteSwitch = (Switch) item.findViewById(R.id.muteSwitch);
        muteSwitch.setChecked(callback.isMuteEnabled());
        muteSwitch.setOnCheckedChangeListener(new MuteCheckedListener(this));
    }

    public final void bindAll(View parentView) {
        // Without a callback the switches keep their layout defaults and get no listeners.
        if (callback == null) {
            return;
        }
        bindEaseIn(parentView);
        bindEaseOut(parentView);
        bindMute(parentView);
        // In the Indonesian locale, the three switch labels are fitted together as a group, and
        // ThreeViewFadeListener receives the result.
        if (LocaleUtils.isIndonesian()) {
            ArrayList<View> texts = new ArrayList<>();
            texts.add(easeInSwitch);
            texts.add(easeOutSwitch);
            texts.add(muteSwitch);
            TextFitUtil.measureAndFitViews(
                    texts,
                    1, new ThreeViewFadeListener(this));
        }
    }

    public void resetMute() {
        if (muteSwitch != null) {
            // Checking the switch fires MuteCheckedListener, so the callback gets the new state.
            // If the switch is already checked, no change event fires.
            muteSwitch.setChecked(true);
        }
    }
}
