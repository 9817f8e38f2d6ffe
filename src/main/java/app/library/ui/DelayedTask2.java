/*
 * Timer task that runs its action on the main thread when the library has no context or its
 * context is active for ads, and otherwise passes it to AbsEffectLibrary.postRunnable.
 */
package app.library.ui;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

class DelayedTask2 extends TimerTask
{
    private final AbsEffectLibrary owner;
    private final Runnable action;

    DelayedTask2(AbsEffectLibrary owner, Runnable action)
    {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void run()
    {
        if (owner.context == null || owner.context.isActiveForAds())
            App.runOnMainThread(action);
        else
            AbsEffectLibrary.postRunnable(owner, action);
    }
}
