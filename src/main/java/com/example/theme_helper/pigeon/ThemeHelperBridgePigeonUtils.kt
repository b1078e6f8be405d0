/*
 * Builds the reply lists the host channels send back to Dart, and the error used when a Dart call
 * gets no proper reply.
 */
package com.example.theme_helper.pigeon

import android.util.Log

@Suppress("UNCHECKED_CAST")
internal object ThemeHelperBridgePigeonUtils {

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }

  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is ThemeHelperBridgeError) {
      listOf(
        exception.code,
        exception.message,
        exception.details
      )
    } else {
      // Any other throwable is mapped to its class name, its string form, and a text holding its
      // cause and stack trace.
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }
  fun createConnectionError(channelName: String): ThemeHelperBridgeError {
    return ThemeHelperBridgeError("channel-error",  "Unable to establish connection on channel: '$channelName'.","")
  }
}
