/*
 * Builds the [code, message, details] list that a pigeon reply carries for an error. A
 * FlutterError passes its own three fields. Any other throwable gives its simple class name, its
 * toString, and its cause with the stack trace.
 */
package com.velvezo.plugins.azurespeech.core

import android.util.Log

/** An error travelling on a pigeon channel as the list [code, message, details]. */
class FlutterError(
    val code: String,
    override val message: String? = null,
    val details: Any? = null,
) : Throwable()

/** The error envelope a host API replies with: [code, message, details]. */
fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is FlutterError) {
        listOf(exception.code, exception.message, exception.details)
    } else {
        listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception),
        )
    }
}

fun createConnectionError(channelName: String): FlutterError {
    // TranslateFlutterApi returns this error when a send's reply is not a list.
    return FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
