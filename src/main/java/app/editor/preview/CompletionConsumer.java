package app.editor.preview;

import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

import k.a.d_2;

/**
 * Success callback of the prepare chain. The Integer result is ignored; completion alone triggers
 * DismissOnDoneTask.
 */
public class CompletionConsumer implements d_2<Integer> {

    public final ReleaseTask task;
    public final ProgressHud session;

    public CompletionConsumer(ReleaseTask task, ProgressHud session) {
        this.task = task;
        this.session = session;
    }

    @Override
    public void a(Integer value) {
        App.runOnMainThread(new DismissOnDoneTask(this));
    }
}
