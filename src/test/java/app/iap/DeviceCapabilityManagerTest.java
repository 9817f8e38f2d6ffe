package app.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import app.diagnostics.Predefined;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceCapabilityManagerTest {
    private int done;
    private final DeviceCapabilityManager.DoneCallback countingDone = new DeviceCapabilityManager.DoneCallback() {
        @Override
        public void onDone() {
            done++;
        }
    };

    /** The capability store outlives the test's app in the shared instance: leave it empty. */
    @After
    public void clearStore() {
        Predefined.init(App.getAppContext(), null, null);
        App.getAppContext().getSharedPreferences(DeviceCapabilityManager.CapabilityStore.class.getName(), 0)
                .edit().clear().commit();
    }


    /** App start runs the detection and broadcasts its end; the host's encoder fails each test clip's transcode: no encoder is found. */
    @Test
    public void detectionOnThisDeviceFindsNoEncoderAndEnds() throws Exception {
        EditorHost.waitFor(App.remoteConfigSyncing::get); // the transcodes run on their own threads
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(App.detectCapabilityAction));

        DeviceCapabilityManager manager = new DeviceCapabilityManager();
        manager.runDetection(countingDone);
        EditorHost.waitFor(() -> done == 1);
        assertEquals(1, done);
        assertFalse(manager.is720Supported());
        assertFalse(manager.is1080Supported());
        assertFalse(manager.isUhdTo1080Supported());
        assertFalse(manager.store.isPipVideoEnabled());
        assertFalse(manager.store.isAllEncodeSupported());
    }

    /** A predefined entry for this device gives its results, and detection then goes on from them to its end. */
    @Test
    public void predefinedEntryForThisDeviceSetsItsResults() throws Exception {
        EditorHost.waitFor(App.remoteConfigSyncing::get); // the detection at start has stored its results
        String list = "{\"" + Build.DEVICE + "\":{\"720EncodeSupported\":true,\"1080EncodeSupported\":true,"
                + "\"pipVideo\":true,\"uhdMainFhdPipTrackCount\":1}}";
        Predefined.init(App.getAppContext(), list, null);
        DeviceCapabilityManager manager = new DeviceCapabilityManager();

        assertTrue(manager.is720Supported());
        assertTrue(manager.is1080Supported());
        assertFalse(manager.isUhdTo1080Supported());
        assertTrue(manager.store.isPipVideoEnabled());
        assertEquals(2, manager.store.getFhdTrackCount());
        assertEquals(2, manager.store.getUhdMainFhdTrackCount());

        manager.runDetection(countingDone);
        EditorHost.waitFor(() -> done == 1);
        assertEquals(1, done);
        assertTrue(manager.is1080Supported());
        assertFalse(manager.isUhdTo1080Supported());
    }
}
