// Stand-in for Play Billing 2's SkuDetailsResponseListener (obfuscated c.a.a.a.L).
package c.a.a.a;

import java.util.List;

public interface L {
    void a(D result, List<I> skuDetails);
}
