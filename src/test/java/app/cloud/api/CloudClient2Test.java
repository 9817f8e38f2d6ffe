/*
 * Checks that authorize with an empty token ends in onError with ErrorCode.UNKNOWN, not in
 * onComplete. The callback may run on another thread, so its result is stored in an
 * AtomicReference that the test polls.
 */
package app.cloud.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.diagnostics.AsyncCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudClient2Test {

    /** A sign-in page that hands back no token: the callback hears of it, as the dialog waits on it. */
    @Test
    public void authorizeWithAnEmptyTokenReportsAnError() throws Exception {
        CloudClient2 client = CloudClient2.getInstance(RuntimeEnvironment.getApplication());
        final AtomicReference<Object> result = new AtomicReference<>();
        try {
            client.authorize("", new AsyncCallback<Void, CloudException>() {
                @Override
                public void onComplete(Void v) {
                    result.set("complete");
                }

                @Override
                public void onError(CloudException e) {
                    result.set(e);
                }
            });
            // Polls up to 3000 times at 10 ms, about 30 s in all, and stops as soon as either
            // callback stores a value.
            for (int i = 0; i < 3000 && result.get() == null; i++) {
                Thread.sleep(10);
            }
            // The stored value is the failure message, so an unexpected "complete" or a timeout
            // (null) shows what happened.
            assertTrue(String.valueOf(result.get()), result.get() instanceof CloudException);
            assertEquals(ErrorCode.UNKNOWN, ((CloudException) result.get()).errorType);
        } finally {
            // release runs in finally, so the client from getInstance is released even when an
            // assertion fails.
            client.release();
        }
    }
}
