package app.editor.preview;

import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

import k.a.f_2;

/**
 * Failure callback of the prepare chain in ReleaseTask. The throwable is ignored and
 * DismissAndRunTask is handed to the main thread.
 */
public class ErrorConsumer implements f_2<Throwable> {

    public final ReleaseTask task;
    public final ProgressHud exportSession;

    public ErrorConsumer(ReleaseTask task, ProgressHud session) {
        this.task = task;
        this.exportSession = session;
    }

    @Override
    public void a(Throwable aThrowable) {
        App.runOnMainThread(new DismissAndRunTask(this));
    }
}
