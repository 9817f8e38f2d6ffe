// Stand-in for Play Billing 2's SkuDetailsParams (obfuscated c.a.a.a.K).
package c.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class K {
    final List<String> skus;
    final String type;

    K(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a_2 a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public K a() {
            return new K(skus, type);
        }
    }
}
