/*
 * Stand-in for the in-app billing helper's purchase, part of the billing stand-in. The
 * stand-in never makes one, since nothing is ever bought here.
 */
package com.android.vending.billing.util;

public class Purchase {
    private String sku;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
