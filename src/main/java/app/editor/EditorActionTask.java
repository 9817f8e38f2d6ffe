/*
 * Maps one hot key action to an editor operation on the main thread: toggle playback, tips,
 * settings, audio mixing, library tabs, undo and redo, split and delete. Library actions push a
 * new task step onto the activity, while undo and redo are re-published on the event bus instead
 * of being handled here.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActionTask implements Runnable {
    public final EditorActionHandler owner;
    public final Object value;

    public EditorActionTask(EditorActionHandler owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // value is always a HotKeyAction because EditorActionHandler checks its type before
        // posting. An action not matched below does nothing.
        HotKeyHandler.HotKeyAction which = (HotKeyHandler.HotKeyAction) value;
        if (HotKeyHandler.HotKeyAction.PLAY_PAUSE_PLAYBACK == which) {
            EditorActivity.togglePlayPause(owner.activity);
        } else if (HotKeyHandler.HotKeyAction.SHOW_TIPS == which) {
            EditorActivity.showTips(owner.activity);
        } else if (HotKeyHandler.HotKeyAction.SHOW_SETTING_PAGE == which) {
            EditorActivity.showSettingPage(owner.activity);
        } else if (HotKeyHandler.HotKeyAction.SHOW_AUDIO_MIXING_DIALOG == which) {
            owner.activity.showAudioMixingDialog();
        } else if (HotKeyHandler.HotKeyAction.ENTER_MEDIA_LIBRARY == which) {
            // MediaTab and EffectTab are inner classes of the activity, so they are created on
            // owner.activity.
            EditorActivity.pushTaskStep(owner.activity, owner.activity.new MediaTab());
        } else if (HotKeyHandler.HotKeyAction.ENTER_OVERLAY_LIBRARY == which) {
            // ENTER_OVERLAY_LIBRARY opens the voice-over panel directly instead of pushing a tab
            // step.
            owner.activity.showVoiceOverPanel();
        } else if (HotKeyHandler.HotKeyAction.ENTER_FX_LIBRARY == which) {
            EditorActivity.pushTaskStep(owner.activity, owner.activity.new EffectTab());
        } else if (HotKeyHandler.HotKeyAction.UNDO == which) {
            EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        } else if (HotKeyHandler.HotKeyAction.REDO == which) {
            EventBus.dispatchNow(EventBus.EventType.ACTION_REDO);
        } else if (HotKeyHandler.HotKeyAction.SPLIT == which) {
            EditorActivity.splitClip(owner.activity);
        } else if (HotKeyHandler.HotKeyAction.DELETE_OBJECT == which) {
            EditorActivity.deleteObject(owner.activity);
        }
    }
}
