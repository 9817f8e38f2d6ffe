// Stand-in for Play Billing 2's BillingClientStateListener (obfuscated c.a.a.a.z).
package c.a.a.a;

public interface z {
    /** Setup finished. */
    void a(D result);

    /** The service disconnected. */
    void a();
}
