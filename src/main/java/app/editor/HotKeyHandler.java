/*
 * Turns raw key presses into hot-key actions. collectKey appends codes to a shared comma-separated
 * string, and the first key of a burst posts a dispatch 125 ms later, so keys pressed within that
 * window form one chord. dispatchPendingKeys parses and deduplicates the codes, routes them by
 * activity type and clears the string. Each dispatcher matches modifier combinations and posts the
 * resulting action on the event bus asynchronously.
 */
package app.editor;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.project.SelectedProjectActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class HotKeyHandler {

    // Comma-separated key codes collected until the delayed dispatch runs
    public static String pendingKeys = "";
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * the delayed dispatch runs on that thread.
     */
    public static Handler handler = new Handler();

    /**
     * Called by the posted ProcessKeysRunnable once the 125 ms window ends.
     */
    public static void processPendingKeys(Activity activity) {
        dispatchPendingKeys(activity);
    }

    /**
     * Returns whether the key is consumed. The first key of a burst counts as handled only if it
     * is space, while every later key in the window is reported as handled.
     */
    public static boolean collectKey(Activity activity, int keyCode, KeyEvent event) {
        // Escape and back are never collected as hot keys
        if (KeyEvent.KEYCODE_ESCAPE == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }

        boolean handled = true;

        // An empty buffer marks the start of a burst, so only its first key schedules a dispatch
        // and later keys ride on that post.
        if (pendingKeys.isEmpty()) {
            pendingKeys = String.valueOf(keyCode);
            handler.postDelayed(new ProcessKeysRunnable(activity), 125L);

            if (KeyEvent.KEYCODE_SPACE != keyCode) {
                handled = false;
            }
        } else {
            // For example, Ctrl then Z leaves the CTRL_LEFT code and the Z code joined by a comma.
            pendingKeys += "," + String.valueOf(keyCode);
        }

        return handled;
    }

    /**
     * Always returns true; KEYBOARD_HOT_KEY subscribers receive the action later.
     */
    public static boolean fireHotKey(HotKeyAction action) {
        EventBus.postAsync(EventBus.EventType.KEYBOARD_HOT_KEY, action);

        return true;
    }

    /**
     * Editor shortcuts: Alt+C, Ctrl+1/3/4/5/0/T/Z/Y/Del, and a lone space. Three distinct keys are
     * ignored.
     */
    public static void dispatchEditorKeys(ArrayList<Integer> keys) {
        if (keys.size() == 3) {
            return;
        }

        // Alt is tested before Ctrl, so an Alt+Ctrl set enters the Alt branch, finds Ctrl as the
        // other key and fires nothing.
        if (keys.size() == 2) {
            if (keys.contains(KeyEvent.KEYCODE_ALT_LEFT) || keys.contains(KeyEvent.KEYCODE_ALT_RIGHT)) {

                // Skips the Alt code and acts on the first other key only. A set holding Alt left
                // and Alt right skips both and fires nothing.
                for (int key : keys) {
                    if (KeyEvent.KEYCODE_ALT_LEFT == key || KeyEvent.KEYCODE_ALT_RIGHT == key) {
                        continue;
                    }

                    if (KeyEvent.KEYCODE_C == key) {
                        fireHotKey(HotKeyAction.SHOW_SETTING_PAGE);
                    }

                    break;
                }
            } else if (keys.contains(KeyEvent.KEYCODE_CTRL_LEFT) || keys.contains(KeyEvent.KEYCODE_CTRL_RIGHT)) {

                for (int key : keys) {
                    if (KeyEvent.KEYCODE_CTRL_LEFT == key || KeyEvent.KEYCODE_CTRL_RIGHT == key) {
                        continue;
                    }

                    // For example, Ctrl and Z fire UNDO, while an unlisted key reaches the break
                    // with no action.
                    if (KeyEvent.KEYCODE_1 == key) {
                        fireHotKey(HotKeyAction.SHOW_TIPS);
                    } else if (KeyEvent.KEYCODE_3 == key) {
                        fireHotKey(HotKeyAction.ENTER_MEDIA_LIBRARY);
                    } else if (KeyEvent.KEYCODE_4 == key) {
                        fireHotKey(HotKeyAction.ENTER_FX_LIBRARY);
                    } else if (KeyEvent.KEYCODE_5 == key) {
                        fireHotKey(HotKeyAction.ENTER_OVERLAY_LIBRARY);
                    } else if (KeyEvent.KEYCODE_0 == key) {
                        fireHotKey(HotKeyAction.SHOW_AUDIO_MIXING_DIALOG);
                    } else if (KeyEvent.KEYCODE_T == key) {
                        fireHotKey(HotKeyAction.SPLIT);
                    } else if (KeyEvent.KEYCODE_Z == key) {
                        fireHotKey(HotKeyAction.UNDO);
                    } else if (KeyEvent.KEYCODE_Y == key) {
                        fireHotKey(HotKeyAction.REDO);
                    } else if (KeyEvent.KEYCODE_DEL == key) {
                        fireHotKey(HotKeyAction.DELETE_OBJECT);
                    }

                    break;
                }
            }

            return;
        }

        if (keys.size() == 1) {
            // Single key
            if (KeyEvent.KEYCODE_SPACE == keys.get(0)) {
                fireHotKey(HotKeyAction.PLAY_PAUSE_PLAYBACK);
            }
        }
    }

    /**
     * Acts only on a three-key set holding Ctrl, Shift and one other key, so Ctrl+Shift+S fires
     * SAVE_AS_PROJECT. Every other size does nothing.
     */
    public static void dispatchSelectedProjectKeys(ArrayList<Integer> keys) {
        if (keys.size() == 3) {
            boolean hasCtrl = (keys.contains(KeyEvent.KEYCODE_CTRL_LEFT) || keys.contains(KeyEvent.KEYCODE_CTRL_RIGHT));
            boolean hasShift = (keys.contains(KeyEvent.KEYCODE_SHIFT_LEFT) || keys.contains(KeyEvent.KEYCODE_SHIFT_RIGHT));

            if (hasCtrl && hasShift) {
                for (int key : keys) {
                    // Modifiers are skipped, so the single remaining key decides the action.
                    if ((KeyEvent.KEYCODE_CTRL_LEFT == key) ||
                            (KeyEvent.KEYCODE_CTRL_RIGHT == key) ||
                            (KeyEvent.KEYCODE_SHIFT_LEFT == key) ||
                            (KeyEvent.KEYCODE_SHIFT_RIGHT == key)) {

                        continue;
                    }

                    if (KeyEvent.KEYCODE_S == key) {
                        fireHotKey(HotKeyAction.SAVE_AS_PROJECT);
                    }

                    break;
                }
            }
        } else if (keys.size() != 2) {
            keys.size();
        }
    }

    /**
     * Acts only on a two-key set with Ctrl and no Alt, so Ctrl+N fires NEW_PROJECT. Every other
     * set does nothing.
     */
    public static void dispatchProjectKeys(ArrayList<Integer> keys) {
        if (keys.size() == 3) {
            return;
        }

        if (keys.size() == 2) {
            boolean hasCtrl = (keys.contains(KeyEvent.KEYCODE_CTRL_LEFT) || keys.contains(KeyEvent.KEYCODE_CTRL_RIGHT));
            boolean hasAlt = (keys.contains(KeyEvent.KEYCODE_ALT_LEFT) || keys.contains(KeyEvent.KEYCODE_ALT_RIGHT));

            if (!hasAlt && hasCtrl) {
                for (int key : keys) {
                    if ((KeyEvent.KEYCODE_CTRL_LEFT == key) || (KeyEvent.KEYCODE_CTRL_RIGHT == key)) {
                        continue;
                    }

                    if (KeyEvent.KEYCODE_N == key) {
                        fireHotKey(HotKeyAction.NEW_PROJECT);
                    }

                    break;
                }
            }
        } else {
            keys.size();
        }
    }

    public static void dispatchPendingKeys(Activity activity) {
        if (pendingKeys.isEmpty()) {
            return;
        }

        // The buffer holds only decimal codes joined by commas, as collectKey builds it, so each
        // piece parses as an int.
        String[] values = pendingKeys.split(",");
        ArrayList<Integer> list = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            list.add(Integer.valueOf(values[i]));
        }

        // Deduplicates so that a key repeated within the window counts once: space twice becomes
        // one space and still plays. Press order is lost, but each dispatcher finds modifiers with
        // contains and skips them, leaving at most one other key, so order never changes the
        // result.
        HashSet<Integer> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);

        // Other activity types get no dispatch, but the buffer is still cleared below.
        if (activity instanceof ProjectActivity) {
            dispatchProjectKeys(list);
        } else if (activity instanceof SelectedProjectActivity) {
            dispatchSelectedProjectKeys(list);
        } else if (activity instanceof EditorActivity) {
            dispatchEditorKeys(list);
        }

        // Clearing the buffer lets the next key start a new burst and schedule a fresh dispatch.
        pendingKeys = "";
    }

    public static boolean isIgnoredKey(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only space counts as the play key.
     */
    public static boolean isPlayKey(Activity activity, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_SPACE == keyCode) {
            return true;
        }

        return false;
    }

    /**
     * Values carried as the argument of KEYBOARD_HOT_KEY events.
     */
    public enum HotKeyAction {
        PLAY_PAUSE_PLAYBACK, MOVE_SELECTED_OBJ_UP, MOVE_SELECTED_OBJ_DOWN, MOVE_SELECTED_OBJ_LEFT, MOVE_SELECTED_OBJ_RIGHT, SAVE_AS_PROJECT, NEW_PROJECT, ENTER_MEDIA_LIBRARY, ENTER_OVERLAY_LIBRARY, ENTER_FX_LIBRARY, SHOW_SETTING_PAGE, SHOW_AUDIO_MIXING_DIALOG, SHOW_TIPS, UNDO, REDO, FULL_SCREEN, SPLIT, DELETE_OBJECT
    }
}
