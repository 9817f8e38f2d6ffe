/*
 * A checked exception that carries only a message about a billing failure.
 */
package app.billing.iab;

public class BillingException extends Exception {

    public static final long serialVersionUID = 1L;

    public BillingException(String message) {
        super(message);
    }
}
