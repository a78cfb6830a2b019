/*
 * Thin static wrappers over the Facebook SDK's app-event settings and AppEventsLogger. JvmStatic
 * and JvmOverloads let Java callers skip INSTANCE and optional arguments.
 */
package com.ixtefen.sdk.android.login.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

object FacebookLogger {

  @JvmStatic
  fun enableAutoLog(value: Boolean) {
    FacebookSdk.setAutoLogAppEventsEnabled(value)
  }

  @JvmStatic
  fun enableCollectAdvertiserID(value: Boolean) {
    FacebookSdk.setAdvertiserIDCollectionEnabled(value)
  }

  @JvmStatic
  @JvmOverloads
  fun logEvent(
    context: Context,
    eventName: String,
    valueToSum: Double? = null,
    parameters: Bundle? = null,
  ) {
    val appEventsLogger = AppEventsLogger.newLogger(context)
    // A null valueToSum selects the overload that takes no value. A new logger is created for each
    // event.
    if (valueToSum == null) {
      appEventsLogger.logEvent(eventName, parameters)
    } else {
      appEventsLogger.logEvent(eventName, valueToSum, parameters)
    }
  }
}
