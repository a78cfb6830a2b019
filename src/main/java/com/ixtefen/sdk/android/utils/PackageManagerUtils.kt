package com.ixtefen.sdk.android.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK

/**
 * All lookups go through MSDK.application's PackageManager. On Android 13 and above the typed flag
 * wrappers are used, with the Int flags widened to Long. A NameNotFoundException becomes null
 * rather than being thrown.
 */
object PackageManagerUtils {

  /**
   * Find intent components for [deeplink] that is handled by the application
   *
   * @param deeplink Target deeplink
   * @return [Sequence] of components that handles the [deeplink]
   */
  fun findDeeplinkComponents(deeplink: String): Sequence<ComponentName> {
    val intent =
        Intent(Intent.ACTION_VIEW).apply {
          data = Uri.parse(deeplink)
          // Only activities whose intent filters declare both DEFAULT and BROWSABLE match, which
          // is what links opened from a browser need.
          addCategory(Intent.CATEGORY_DEFAULT)
          addCategory(Intent.CATEGORY_BROWSABLE)
        }

    // MATCH_DEFAULT_ONLY also drops activities without CATEGORY_DEFAULT. Only this app's own
    // components are kept, so a link that other apps also handle yields just ours.
    return queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        .asSequence()
        .filter { it.activityInfo.packageName == MSDK.application.packageName }
        .mapNotNull {
          val activityInfo = it.activityInfo ?: return@mapNotNull null
          ComponentName(activityInfo.packageName, activityInfo.name)
        }
  }

  /**
   * Gets the [ActivityInfo] of the activity
   *
   * @param activityName Name of the activity to query info
   * @param flags PackageManager flags
   * @return [ActivityInfo] of the activity or `null` if Activity is not found
   */
  fun getActivityInfo(activityName: String, flags: Int = PackageManager.GET_META_DATA): ActivityInfo? {
    return try {
      // The Flags overloads exist from Android 13 (API 33); older releases only have the Int
      // overloads.
      if (BuildEnv.Version.isAndroid13orAbove()) {
        MSDK.application.packageManager.getActivityInfo(
            ComponentName(MSDK.application.packageName, activityName),
            PackageManager.ComponentInfoFlags.of(flags.toLong()))
      } else {
        MSDK.application.packageManager.getActivityInfo(
            ComponentName(MSDK.application.packageName, activityName), flags)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      // An unknown activity name yields null instead of an exception.
      null
    }
  }

  /**
   * Gets application icon [Drawable] of current [Context]'s app
   *
   * @return [Drawable] of the icon, or `null` if unavailable
   */
  fun getAppIcon(): Drawable? {
    return try {
      MSDK.application.run { packageManager.getApplicationIcon(packageName) }
    } catch (e: PackageManager.NameNotFoundException) {
      null
    }
  }

  /** Gets the name of the app */
  fun getAppName(): String {
    // loadLabel falls back to the package name when no label is set, so the result is never null.
    return MSDK.application.run { applicationInfo.loadLabel(packageManager).toString() }
  }

  /**
   * Gets the version of the current app
   *
   * @return version of app or empty string if unavailable
   */
  fun getAppVersion(): String {
    return getPackageVersion(MSDK.application.packageName)
  }

  /**
   * Query app info for given [packageName]
   *
   * @param packageName Package name of the app to query
   * @param flags PackageManager flags
   * @return [ApplicationInfo] of the application or null if app is not found
   */
  fun getApplicationInfo(packageName: String, flags: Int = 0): ApplicationInfo? {
    return try {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        MSDK.application.packageManager.getApplicationInfo(
            packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
      } else {
        MSDK.application.packageManager.getApplicationInfo(packageName, flags)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      null
    }
  }

  /**
   * Gets meta-data [Bundle] of current app
   *
   * @return [Bundle] with meta-data
   */
  fun getMetaDataBundle(): Bundle {
    // metaData is null when the manifest has no meta-data or the lookup fails. An empty Bundle is
    // returned instead, so callers need no null check.
    return getApplicationInfo(
            MSDK.application.packageName, flags = PackageManager.GET_META_DATA)
        ?.metaData ?: Bundle()
  }

  /**
   * Gets the version of package
   *
   * @param packageName Name of package
   * @return version of package or empty string if unavailable
   */
  fun getPackageVersion(packageName: String): String {
    // versionName may be absent from the manifest, which gives "" just like a missing package.
    return getPackageInfo(packageName)?.versionName.orEmpty()
  }

  /**
   * Query the version code of package with given [packageName]
   *
   * @param packageName Package name of the package to query
   * @return version of the package or 0 if not present
   */
  fun getPackageVersionCode(packageName: String): Long {
    // The long code puts versionCodeMajor in the high 32 bits and versionCode in the low 32. For
    // example, major 1 and code 5 give 4294967301. A missing package gives 0, the same as a real
    // version code of 0.
    return getPackageInfo(packageName)?.getLongVersionCode() ?: 0
  }

  /**
   * Get [ProviderInfo] of content provider in application manifest
   *
   * @param providerName Name of content provider
   * @param flags Flags to query [ProviderInfo]
   * @return [ProviderInfo] of the content provider or `null` if request failed
   */
  fun getProviderInfo(
      providerName: String,
      flags: Int = PackageManager.GET_META_DATA
  ): ProviderInfo? {
    return try {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        MSDK.application.packageManager.getProviderInfo(
            ComponentName(MSDK.application.packageName, providerName),
            PackageManager.ComponentInfoFlags.of(flags.toLong()))
      } else {
        MSDK.application.packageManager.getProviderInfo(
            ComponentName(MSDK.application.packageName, providerName), flags)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      null
    }
  }

  /**
   * Get [ServiceInfo] of service in application manifest
   *
   * @param serviceName Name of service
   * @param flags Flags to query [ServiceInfo]
   * @return [ServiceInfo] of the service or `null` if request failed
   */
  fun getServiceInfo(
      serviceName: String,
      flags: Int = PackageManager.GET_META_DATA
  ): ServiceInfo? {
    return try {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        MSDK.application.packageManager.getServiceInfo(
            ComponentName(MSDK.application.packageName, serviceName),
            PackageManager.ComponentInfoFlags.of(flags.toLong()))
      } else {
        MSDK.application.packageManager.getServiceInfo(
            ComponentName(MSDK.application.packageName, serviceName), flags)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      null
    }
  }

  /**
   * Determines whether app has an activity matching [intent]
   *
   * @param intent Intent designed for the activity
   * @param flags PackageManager flags
   * @return `true` if a matching activity belongs to this app
   */
  fun hasActivity(intent: Intent, flags: Int = 0): Boolean {
    queryIntentActivities(intent, flags).run {
      if (isNotEmpty()) {
        // A match counts only when it comes from this app's own package. An intent that only other
        // apps resolve returns false.
        return any { it.activityInfo.packageName == MSDK.application.packageName }
      }
      return false
    }
  }

  /**
   * Determines whether app has a service matching [intent]
   *
   * @param intent Intent designed for the service
   * @param flags PackageManager flags
   * @return `true` if a matching service belongs to this app
   */
  fun hasService(intent: Intent, flags: Int = 0): Boolean {
    queryIntentServices(intent, flags).run {
      if (isNotEmpty()) {
        // Services resolved only by other packages do not count.
        return any { it.serviceInfo.packageName == MSDK.application.packageName }
      }
      return false
    }
  }

  /**
   * Check if given [intent] is valid. This stands that it can be resolved
   *
   * @param intent to evaluate
   * @return `true` if an activity can resolve the [intent]
   */
  fun isIntentValid(intent: Intent): Boolean {
    // Flags 0 means any installed app's activity counts, including ones without CATEGORY_DEFAULT.
    return resolveActivity(intent, flags = 0) != null
  }

  /**
   * Check if given [packageName] is installed and enabled.
   *
   * @param packageName Package to evaluate
   * @return `true` if package exists and is enabled
   */
  fun isPackageInstalled(packageName: String): Boolean {
    // A disabled package reports false, the same as a missing one. On Android 11 and above,
    // packages hidden by package-visibility rules also come back as not found.
    return getApplicationInfo(packageName, flags = 0)?.enabled ?: false
  }

  /**
   * PackageManager's [android.content.pm.PackageManager.queryIntentActivities] operator function
   *
   * @param intent Intent to query activities
   * @param flags PackageManager flags
   * @return [List] of [ResolveInfo] resolved by package manager
   */
  fun queryIntentActivities(intent: Intent, flags: Int = 0): List<ResolveInfo> {
    return MSDK.application.packageManager.run {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
      } else {
        queryIntentActivities(intent, flags)
      }
    }
  }

  /**
   * PackageManager's [android.content.pm.PackageManager.queryIntentServices] operator function
   *
   * @param intent Intent to query services
   * @param flags PackageManager flags
   * @return [List] of [ResolveInfo] resolved by package manager
   */
  fun queryIntentServices(intent: Intent, flags: Int = 0): List<ResolveInfo> {
    return MSDK.application.packageManager.run {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        queryIntentServices(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
      } else {
        queryIntentServices(intent, flags)
      }
    }
  }

  /**
   * PackageManager's [android.content.pm.PackageManager.resolveActivity] operator function
   *
   * @param intent Intent to query activities
   * @param flags PackageManager flags
   * @return Best matching [ResolveInfo] resolved by package manager
   */
  fun resolveActivity(intent: Intent, flags: Int = 0): ResolveInfo? {
    return MSDK.application.packageManager.run {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
      } else {
        resolveActivity(intent, flags)
      }
    }
  }

  /**
   * Updates the component state
   *
   * @param componentName Name of the component
   * @param enabled `true` if enable the state, otherwise `false` to disable
   */
  fun setComponentEnable(componentName: ComponentName, enabled: Boolean) {
    MSDK.application.packageManager.setComponentEnabledSetting(
        componentName,
        when (enabled) {
          // DEFAULT restores the manifest's android:enabled value instead of forcing ENABLED. A
          // component declared disabled in the manifest therefore stays disabled.
          true -> PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
          false -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        },
        PackageManager.DONT_KILL_APP)
  }

  /**
   * Query package info of [packageName]
   *
   * @param packageName Package name to query
   * @param flags Flags to query package info
   * @return [PackageInfo] of the package or null if package is not found
   */
  private fun getPackageInfo(packageName: String, flags: Int = 0): PackageInfo? {
    // Flags default to 0, so only the basic fields, including the version name and code, are
    // filled.
    return try {
      MSDK.application.packageManager.run {
        if (BuildEnv.Version.isAndroid13orAbove()) {
          getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
          getPackageInfo(packageName, flags)
        }
      }
    } catch (e: PackageManager.NameNotFoundException) {
      null
    }
  }
}
