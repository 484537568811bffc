// Stand-in for the result of a call to Google Play's in-app billing service (see IabHelper).
package eu.taldenex.androidfragments.util;

public class IabResult {
    /**
     * Only these two response codes exist in this stub.
     */
    static final int OK = 0;
    static final int USER_CANCELLED = -1005;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
