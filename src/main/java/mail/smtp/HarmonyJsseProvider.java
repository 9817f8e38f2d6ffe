/*
 * Security provider named HarmonyJSSE, version 1.0, whose constructor runs ProviderRegistration as
 * a privileged action.
 */
package mail.smtp;

import java.security.AccessController;
import java.security.Provider;

public final class HarmonyJsseProvider extends Provider {

    public HarmonyJsseProvider() {
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        AccessController.doPrivileged(new ProviderRegistration(this));
    }

    public static final long serialVersionUID = 1L;
}
