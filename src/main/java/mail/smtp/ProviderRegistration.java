/*
 * Registers, when run, four entries in the given Provider: a TLS SSLContext with TLSv1 as its
 * alias, and X509 key and trust manager factories, each mapped to a Harmony JSSE class name. It
 * returns null, as PrivilegedAction<Void> requires.
 */
package mail.smtp;

import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Puts the JSSE service entries into the Harmony provider while it is being built.
 */
final class ProviderRegistration implements PrivilegedAction<Void> {
    private final Provider provider;

    ProviderRegistration(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Void run() {
        provider.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
        provider.put("Alg.Alias.SSLContext.TLSv1", "TLS");
        provider.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
        provider.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
        return null;
    }
}
