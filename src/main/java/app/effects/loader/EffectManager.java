/*
 * Process-wide registry of effects and folders, keyed first by category and then by effect name or
 * folder id. init starts one background EffectInitTask that fills both maps through
 * EffectXmlParser. awaitInitialization blocks on that task, and the lookup methods read the maps
 * afterwards. All state is static and the maps are plain HashMaps without locking, so a lookup
 * made before awaitInitialization returns can see maps that are still being filled.
 */
package app.effects.loader;

import android.content.Context;
import android.util.Log;

import glfx.param.Effect;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class EffectManager {
  public static final String TAG = "e";
  public static final Map<String, HashMap<String, Effect>> effects =
      new HashMap<>();
  public static final Map<String, HashMap<String, EffectFolder>> folders =
      new HashMap<>();
  /**
   * Set to true by EffectInitTask after both maps are loaded; once it is true, init returns at
   * once.
   */
  public static boolean initialized = false;
  /**
   * Holds the running load. EffectInitTask resets it to null when done, and init checks it so that
   * a second load is not started while one is running.
   */
  public static Future<Boolean> initTask = null;

  public static Map getEffects() {
    return effects;
  }

  public static Map getFolders() {
    return folders;
  }

  /**
   * Does nothing if a load already finished or is still running. Otherwise it submits the task to
   * a fresh single-thread executor; shutdown lets that executor's thread end after its one task
   * instead of staying idle.
   */
  public static void init(Context context) {
    if (initialized) {
      Log.e(TAG, "GLFXManager has been initialized success before");
      return;
    }
    if (initTask != null && !initTask.isDone()) {
      Log.d(TAG, "GLFXManager is initializing");
      return;
    }
    ExecutorService executor = Executors.newSingleThreadExecutor();
    initTask =
        executor.submit(new EffectInitTask(context));
    executor.shutdown();
  }

  public static boolean loadFolderList(Context context) {
    return EffectXmlParser.loadEffectFolders(context, folders);
  }

  public static boolean loadEffectList(Context context) {
    return EffectXmlParser.loadEffects(context, effects);
  }

  public static boolean loadEffects(Context context) {
    return loadEffectList(context);
  }

  public static boolean loadFolders(Context context) {
    return loadFolderList(context);
  }

  public static boolean setInitialized(boolean value) {
    initialized = value;
    return value;
  }

  /**
   * Returns the live key set of the category's map, so removing from it also removes effects; null
   * for a null or unknown category.
   */
  public static Set<String> getEffectNames(String category) {
    if (category == null) {
      return null;
    }
    HashMap<String, Effect> hashMap = effects.get(category);
    return (hashMap == null) ? null : hashMap.keySet();
  }

  public static Future setInitTask(
      Future task) {
    initTask = task;
    return task;
  }

  /**
   * Unlike getFolder, this hands back effect.copy() instead of the stored Effect; any null
   * argument or missing key gives null.
   */
  public static Effect getEffect(String category, String name) {
    if (category == null) {
      return null;
    }
    if (name == null) {
      return null;
    }
    HashMap<String, Effect> hashMap = effects.get(category);
    if (hashMap == null) {
      return null;
    }
    Effect effect = hashMap.get(name);
    if (effect == null) {
      return null;
    }
    return effect.copy();
  }

  public static EffectFolder getFolder(String category,
      String folderId) {
    if (category == null) {
      return null;
    }
    if (folderId == null) {
      return null;
    }
    HashMap<String, EffectFolder> hashMap = folders.get(category);
    if (hashMap == null) {
      return null;
    }
    EffectFolder folder = hashMap.get(folderId);
    if (folder == null) {
      return null;
    }
    return folder;
  }

  /**
   * Waits on the pending task's get() and returns its result, which EffectInitTask always sets to
   * true. With no task and no finished load it returns false; an interruption or a task exception
   * is logged and also gives false.
   */
  public static boolean awaitInitialization() {
    try {
      if (initialized) {
        return true;
      }
      // Read into a local because the task sets initTask to null when it finishes; testing the
      // field and then calling it could see null in between.
      Future<Boolean> task = initTask;
      if (task != null) {
        return task.get();
      }

      return initialized;
    } catch (Exception exception) {
      Log.d(TAG, "init fail | error:" + exception);
    }
    return false;
  }

  public static Set<String> getFolderNames(String category) {
    if (category == null) {
      return null;
    }
    HashMap<String, EffectFolder> hashMap = folders.get(category);
    if (hashMap == null) {
      return null;
    }
    return hashMap.keySet();
  }
}
