package app.diagnostics;

import app.iap.DeviceCapabilityManager;

/**
 * The device's picture-in-picture state as the capability detection left it, for the device
 * report: a session is active when PiP video is available, and its status is the PiP track
 * configuration chosen for the device.
 */
public final class PipManager {
    private PipManager() {
    }

    public static PipSession getSession() {
        return new PipSession(DeviceCapabilityManager.isPipAvailable(),
                String.valueOf(DeviceCapabilityManager.getPipTrackType()));
    }

    public static final class PipSession {
        public final boolean active;
        public final String status;

        public PipSession(boolean active, String status) {
            this.active = active;
            this.status = status;
        }

        public boolean isActive() {
            return active;
        }

        public String getStatus() {
            return status;
        }
    }
}
