// Stand-in for Play Billing 2's BillingResult (obfuscated c.a.a.a.D): a response code and message.
package c.a.a.a;

public class D {
    private final int code;
    private final String message;

    public D(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The debug message. */
    public String a() {
        return message;
    }

    /** The response code: 0 OK, 1 user canceled, 3 billing unavailable. */
    public int b() {
        return code;
    }
}
