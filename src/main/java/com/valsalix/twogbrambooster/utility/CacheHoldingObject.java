/*
 * Serializable holder for one float cache size, set in the constructor and read through
 * getCacheSize.
 */
package com.valsalix.twogbrambooster.utility;

import java.io.Serializable;

public class CacheHoldingObject implements Serializable {

    private float cacheSize;

    public CacheHoldingObject(float size) {
        cacheSize = size;

    }

    public float getCacheSize() {
        return cacheSize;

    }
}
