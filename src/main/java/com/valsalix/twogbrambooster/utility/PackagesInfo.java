/*
 * Snapshots installed applications once, including uninstalled ones that kept their data. getInfo
 * then searches linearly for an entry whose processName equals the given name, and returns null
 * for null input or no match.
 */
package com.valsalix.twogbrambooster.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
    private List<ApplicationInfo> appList;

    public PackagesInfo(Context ctx) {
        appList = ctx.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    public ApplicationInfo getInfo(String packageName) {
        if (packageName != null) {
            for (ApplicationInfo info : appList) {
                if (packageName.equals(info.processName))
                    return info;
            }
        }
        return null;
    }
}
