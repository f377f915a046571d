// Stand-in for the store's billing result (not served): success or failure with a message.
package com.LorlaRel.ReverseCameraReverseVideo.billing;

public class BillingResult {
    private final boolean success;
    private final String message;

    public BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "BillingResult: " + (success ? "success" : "failure") + " (" + message + ")";
    }
}
