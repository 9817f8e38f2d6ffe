// Stand-in for Play Billing 2's AcknowledgePurchaseResponseListener (obfuscated c.a.a.a.c_2).
package c.a.a.a;

public interface c_2 {
    void a(D result);
}
