package app.library.ui;

/**
 * Re-applies the item's state through the target's listener, passing false.
 */
public class RefreshRunnable implements Runnable{
    public final StateUpdateCallback target;

    public RefreshRunnable(StateUpdateCallback target){
        this.target = target;
    }

    @Override
    public void run(){
        target.listener.updateState(target.item, false);
    }
}
