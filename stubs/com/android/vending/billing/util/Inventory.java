/*
 * Stand-in for the in-app billing helper's inventory, part of the billing stand-in: it owns
 * nothing.
 */
package com.android.vending.billing.util;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
