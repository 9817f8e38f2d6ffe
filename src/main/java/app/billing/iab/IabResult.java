package app.billing.iab;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponseCode()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    public int responseCode;
    public String message;

    /**
     * A null or blank message is replaced by the code's description; otherwise the description is
     * appended. For example, code 7 with message "x" gives "x (response: 7:Item Already Owned)".
     */
    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        if(message == null || message.trim().length() == 0)
            this.message = BillingHelper.getResponseDescription(responseCode);
        else
            this.message = message + " (response: " + BillingHelper.getResponseDescription(responseCode) + ")";
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Only code 0 counts as success; every other code, including helper codes, is a failure.
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override public String toString() { return "IabResult: " + getMessage(); }
}
