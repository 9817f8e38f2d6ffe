/*
 * Reports a produce error to the host with the given error info, then turns cancelling in the
 * progress dialog back on after SetupProfileRunnable disabled it.
 */
package app.produce;

import app.media.render.ErrorHandler;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ShowResultRunnable implements Runnable {
    public final ProduceActivity.ProduceCallback owner;
    public final ErrorHandler.ErrorInfo result;

    public ShowResultRunnable(ProduceActivity.ProduceCallback owner, ErrorHandler.ErrorInfo result) {

        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.host.showProduceError(this.result);
        owner.host.progressDialog.setCancelEnabled(true);
    }
}
