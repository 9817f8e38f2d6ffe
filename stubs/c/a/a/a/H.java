// Stand-in for Play Billing 2's PurchasesUpdatedListener (obfuscated c.a.a.a.H).
package c.a.a.a;

import java.util.List;

public interface H {
    void a(D result, List<F> purchases);
}
