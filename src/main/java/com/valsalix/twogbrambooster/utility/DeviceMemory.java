/*
 * Reports storage sizes in kB (bytes divided by 1024) for the internal data partition and external
 * storage, and formats kB values as readable strings. On API 19 and above, the external queries
 * first try the second external cache directory when it is mounted, and fall back to primary
 * external storage. They return 0 when primary external storage isn't mounted. HomeActivity also
 * passes RAM kB values to formatSize.
 */
package com.valsalix.twogbrambooster.utility;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.valsalix.twogbrambooster.R;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceMemory {
    static float fltKb = 1024;

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static float getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are multiplied as floats, so the product can't overflow int but is
        // rounded. For example, 4096-byte blocks × 3,000,000 gives 12,288,000,000 bytes, or
        // 12,000,000 kB.
        float blockSize = stat.getBlockSize();
        float availableBlocks = stat.getAvailableBlocks();

        return (availableBlocks * blockSize) / fltKb;
    }

    public static float getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        float blockSize = stat.getBlockSize();
        float totalBlocks = stat.getBlockCount();

        return (totalBlocks * blockSize) / fltKb;
    }

    public static float getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {

            if (Build.VERSION.SDK_INT >= 19) {
                // Entry 1 is the second external cache directory, which may be null when that
                // volume is unavailable, hence the checks before its state is read.
                File[] sdCards = App.app().getApplicationContext().getExternalCacheDirs();
                if (sdCards.length > 1) {
                    if (sdCards[1] != null) {
                        if (Environment.getStorageState(sdCards[1]).equals(android.os.Environment.MEDIA_MOUNTED)) {
                            return sdCards[1].getFreeSpace() / fltKb;
                        }
                    }
                }
            }

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            float blockSize = stat.getBlockSize();
            float availableBlocks = stat.getAvailableBlocks();
            return (availableBlocks * blockSize) / fltKb;
        } else {
            return 0;
        }
    }

    public static float getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {

            if (Build.VERSION.SDK_INT >= 19) {
                File[] sdCards = App.app().getApplicationContext().getExternalCacheDirs();
                if (sdCards.length > 1) {
                    if (sdCards[1] != null) {
                        if (Environment.getStorageState(sdCards[1]).equals(android.os.Environment.MEDIA_MOUNTED)) {
                            return sdCards[1].getTotalSpace() / fltKb;
                        }
                    }
                }
            }


            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            float blockSize = stat.getBlockSize();
            float totalBlocks = stat.getBlockCount();
            return (totalBlocks * blockSize) / fltKb;
        } else {
            return 0;
        }
    }


    /**
     * Divides twice by 1024 and prints up to two decimals with trailing zeros dropped, for example
     * 5242880 gives "5".
     */
    public static String formatSizeInMB(float size) {
        DecimalFormat outputFormat = new DecimalFormat("#.##");

        return outputFormat.format(size / 1024 / 1024);
    }

    /**
     * Input is in kB: below 1024 it stays kB, from 1024 it becomes MB, and from 1048576 it becomes
     * GB. For example, 600000 kB is 585.9375 MB, which is truncated to "585" plus the MB suffix
     * when isCacheMbFormate is false. 1882012 kB is 1.7948 GB and prints as "1.79" plus the GB
     * suffix, since GB values are never truncated.
     */
    public static String formatSize(float size, boolean isCacheMbFormate) {
        DecimalFormat outputFormat = new DecimalFormat("#.##");
        String suffix;
        if (size >= 1024) {
            suffix = App.app().getString(R.string.ui_Mb);
            size /= 1024;
            if (size >= 1024) {
                suffix = App.app().getString(R.string.ui_Gb);
                size /= 1024;
            }
        } else {
            suffix = App.app().getString(R.string.ui_Kb);
        }

        StringBuilder resultBuffer = null;
        if (suffix != null) {


            if (!isCacheMbFormate && size < 1024 && suffix.equals(App.app().getString(R.string.ui_Mb))) {

                size = (int) size;

            }

            resultBuffer = new StringBuilder(

                    outputFormat.format(size));

            resultBuffer.append(suffix);
        }

        return resultBuffer.toString();
    }
}
