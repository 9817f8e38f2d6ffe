package app.library.ui;

/**
 * After the download warning, applies the row's selection through the photo adapter, passing false.
 */
public class RefreshRunnable implements Runnable{
    public final DownloadClickListener2 target;

    public RefreshRunnable(DownloadClickListener2 target){
        this.target = target;
    }

    @Override
    public void run(){
        target.listener.setSelectionState(target.item, false);
    }
}
