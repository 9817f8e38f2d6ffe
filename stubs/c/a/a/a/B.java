// Stand-in for Play Billing 2's BillingFlowParams (obfuscated c.a.a.a.B).
package c.a.a.a;

public class B {
    final I skuDetails;

    B(I skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a_2 j() {
        return new a_2();
    }

    public static class a_2 {
        private I skuDetails;

        public a_2 a(I skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public B a() {
            return new B(skuDetails);
        }
    }
}
