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

/**
 * Process-wide registry: category, then effect name or folder id, then the entry. Filled by
 * EffectInitTask.
 */
public final class EffectManager {
  public static final String TAG = "e";
  public static final Map<String, HashMap<String, Effect>> effects =
      new HashMap<>();
  public static final Map<String, HashMap<String, EffectFolder>> folders =
      new HashMap<>();
  public static boolean initialized = false;
  public static Future<Boolean> initTask = null;

  public static Map getEffects() {
    return effects;
  }

  public static Map getFolders() {
    return folders;
  }

  /**
   * Starts at most one background load. Later calls return while it is running or after it has
   * succeeded; use awaitInitialization to block.
   */
  public static void init(Context paramContext) {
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
        executor.submit(new EffectInitTask(paramContext));
    executor.shutdown();
  }

  public static boolean loadFolderList(Context paramContext) {
    return EffectXmlParser.loadEffectFolders(paramContext, folders);
  }

  public static boolean loadEffectList(Context paramContext) {
    return EffectXmlParser.loadEffects(paramContext, effects);
  }

  public static boolean loadEffects(Context paramContext) {
    return loadEffectList(paramContext);
  }

  public static boolean loadFolders(Context paramContext) {
    return loadFolderList(paramContext);
  }

  public static boolean setInitialized(boolean paramBoolean) {
    initialized = paramBoolean;
    return paramBoolean;
  }

  /**
   * The key set is a live view of the shared map; null for a null or unknown category.
   */
  public static Set<String> getEffectNames(String paramString) {
    if (paramString == null) {
      return null;
    }
    HashMap<String, Effect> hashMap = effects.get(paramString);
    return (hashMap == null) ? null : hashMap.keySet();
  }

  public static Future setInitTask(
      Future paramFuture) {
    initTask = paramFuture;
    return paramFuture;
  }

  public static Effect getEffect(String paramString1, String paramString2) {
    if (paramString1 == null) {
      return null;
    }
    if (paramString2 == null) {
      return null;
    }
    HashMap<String, Effect> hashMap = effects.get(paramString1);
    if (hashMap == null) {
      return null;
    }
    Effect effect = hashMap.get(paramString2);
    if (effect == null) {
      return null;
    }
    return effect.copy();
  }

  public static EffectFolder getFolder(String paramString1,
      String paramString2) {
    if (paramString1 == null) {
      return null;
    }
    if (paramString2 == null) {
      return null;
    }
    HashMap<String, EffectFolder> hashMap = folders.get(paramString1);
    if (hashMap == null) {
      return null;
    }
    EffectFolder EffectFolder = hashMap.get(paramString2);
    if (EffectFolder == null) {
      return null;
    }
    // Returns the stored folder itself.
    return EffectFolder;
  }

  /**
   * Checks the flag first, because a finished load has already cleared initTask. Returns false
   * when init was never called or the task failed or was interrupted.
   */
  public static boolean awaitInitialization() {
    try {
      if (initialized) {
        return true;
      }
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

  public static Set<String> getFolderNames(String paramString) {
    if (paramString == null) {
      return null;
    }
    HashMap<String, EffectFolder> hashMap = folders.get(paramString);
    if (hashMap == null) {
      return null;
    }
    return hashMap.keySet();
  }
}
