/*
 * Stand-in for the in-app billing helper's result, part of the billing stand-in: a response
 * code, where 0 is success.
 */
package com.android.vending.billing.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
