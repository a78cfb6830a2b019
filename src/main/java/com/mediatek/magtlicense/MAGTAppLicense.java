/*
 * Exposes licensing entry points marked @Keep so code shrinking neither removes nor renames them;
 * only requestDeviceId touches shared state, reading deviceId from one static LicenseHelper.
 */
package com.mediatek.magtlicense;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

import license.LicenseHelper;

public class MAGTAppLicense {

    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final LicenseHelper licenseHelper = new LicenseHelper();

    @Keep
    public String searchPackage(String keyword) {
        return "";
    }

    // Returns the device identifier held by the shared helper
    @Keep
    public static String requestDeviceId() {
        return licenseHelper.deviceId;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Keep
    public String LoadPackageData(String packageName) {
        return "";
    }

    @Keep
    public String requestAppLicense(String userName, String deviceId) {
        return "";
    }

    @Keep
    public String getJsonPackageNameList() {
        return "";
    }
}
