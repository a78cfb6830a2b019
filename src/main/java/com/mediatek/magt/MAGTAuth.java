/*
 * Produces license bytes from an app key. The key is first checked with MAGTService.verifyLicense,
 * then an MD5 digest is computed over a per-app seed and a package name, and finally a codec or
 * the native library turns the key into license data. Any exception is printed, and the method
 * returns whatever state was reached.
 */
package com.mediatek.magt;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;

import java.security.MessageDigest;

import licenseseed.LicenseSeedProvider;
import licensing.LicenseCodec;
import licensing.LicenseResult;

public class MAGTAuth {

    @Keep
    public MAGTAuth() {
    }

    @Keep
    public static byte[] ObtainValidLicense(int appId, String encryptedKey, byte[] appKey) {
        // The shared cache is created when absent, although the method itself works on a fresh
        // local cache.
        if (MAGTInitProvider.cache == null) {
            MAGTInitProvider.cache = new MAGTInitCache();
        }

        LicenseResult lic = new LicenseResult();
        MAGTInitCache cache = new MAGTInitCache();
        try {
            // The lowercased encryptedKey is stored as packageName, and it is what the digest
            // hashes.
            cache.packageName = encryptedKey.toLowerCase();
            if (appKey != null && appKey.length != 0) {
                // A verifyLicense result of 1 rejects the key immediately with null.
                if (MAGTService.verifyLicense(appKey) == 1) {
                    return null;
                }
                cache.appLicense = (byte[]) appKey.clone();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                if (digest != null) {
                    digest.update(LicenseSeedProvider.seedFor(appId));
                    digest.update(cache.packageName.getBytes());
                    byte[] improvedLicense = LicenseCodec.decode(cache, digest.digest(), lic);
                    cache.appLicense = improvedLicense;
                }
            } else {
                // An empty or null key yields 20 zero bytes. Whether these are returned depends on
                // lic.valid.
                cache.appLicense = new byte[20];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lic.valid ? cache.appLicense : null;
    }

    @Keep
    public static byte[] LoadLicense(int appId, byte[] appKey) {
        if (MAGTInitProvider.cache == null) {
            MAGTInitProvider.cache = new MAGTInitCache();
        }

        // Unlike ObtainValidLicense, this method mutates the shared cache's appLicense, and its
        // digest uses that cache's packageName.
        MAGTInitCache cache = MAGTInitProvider.cache;
        try {
            if (appKey != null && appKey.length != 0) {
                if (MAGTService.verifyLicense(appKey) == 1) {
                    return null;
                }
                cache.appLicense = (byte[]) appKey.clone();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                if (digest != null) {
                    digest.update(LicenseSeedProvider.seedFor(appId));
                    digest.update(cache.packageName.getBytes());
                    byte[] license = digest.digest();
                    NativeLibImpl nativeLib = NativeLibHolder.instance;
                    if (nativeLib != null) {
                        // The digest is used as the license as it stands unless the native library
                        // has been loaded.
                        license = nativeLib.loadMAGTNativeLicData(cache, license);
                    }
                    cache.appLicense = license;
                }
            } else {
                cache.appLicense = new byte[20];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cache != null ? cache.appLicense : null;
    }
}
