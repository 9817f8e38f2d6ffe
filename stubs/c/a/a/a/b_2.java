// Stand-in for Play Billing 2's AcknowledgePurchaseParams (obfuscated c.a.a.a.b_2).
package c.a.a.a;

public class b_2 {
    final String token;

    b_2(String token) {
        this.token = token;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private String token;

        public a_2 a(String token) {
            this.token = token;
            return this;
        }

        public b_2 a() {
            return new b_2(token);
        }
    }
}
