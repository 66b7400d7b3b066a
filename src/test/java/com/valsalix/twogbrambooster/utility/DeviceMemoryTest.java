/*
 * Checks that DeviceMemory.formatSize reads sizes in kilobytes and chooses KB, MB or GB.
 */
package com.valsalix.twogbrambooster.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceMemoryTest {

    @Test
    public void formatSizeTakesKbAndDropsTheMbFractionUnlessForCache() {
        assertEquals("512 KB", DeviceMemory.formatSize(512, false));
        // 1536 KB is 1.5 MB: without the cache flag the fraction is dropped, yet at GB scale,
        // 1572864 KB, 1.5 is kept.
        assertEquals("1 MB", DeviceMemory.formatSize(1536, false));
        assertEquals("1.5 MB", DeviceMemory.formatSize(1536, true));
        assertEquals("3 GB", DeviceMemory.formatSize(3145728, false));
        assertEquals("1.5 GB", DeviceMemory.formatSize(1572864, false));
    }
}
