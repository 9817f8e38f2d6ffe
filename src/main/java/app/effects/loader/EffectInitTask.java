/*
 * Callable, run on EffectManager's single-thread executor, that empties and refills the shared
 * effect and folder maps from assets, then marks the manager initialized and clears its
 * pending-task reference.
 */
package app.effects.loader;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EffectInitTask implements Callable<Boolean> {
  public final Context context;

  public EffectInitTask(Context context) {
    this.context = context;
  }

  @Override
  public Boolean call() {
    EffectManager.getEffects().clear();
    EffectManager.getFolders().clear();
    EffectManager.loadEffects(this.context);
    EffectManager.loadFolders(this.context);
    EffectManager.setInitialized(true);
    EffectManager.setInitTask((Future) null);
    return true;
  }
}
