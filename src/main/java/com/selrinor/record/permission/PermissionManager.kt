/*
 * Checks RECORD_AUDIO for the recorder and merges concurrent requests. Callbacks wait in pending,
 * only the first one starts a system request, and the activity's result answers them all. Checks
 * answer false until setActivity provides an activity.
 */
package com.selrinor.record.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import io.flutter.plugin.common.PluginRegistry

/** Checks RECORD_AUDIO on the current activity and, when asked, requests it from the user. */
class PermissionManager : PluginRegistry.RequestPermissionsResultListener {
  companion object {
    private const val REQUEST_CODE = 3456
  }

  private var activity: Activity? = null
  private val pending = ArrayList<(Boolean) -> Unit>()

  fun setActivity(activity: Activity?) {
    this.activity = activity
  }

  /** Answers whether recording is allowed; without it and with request, answers once the user chose. */
  fun hasPermission(request: Boolean, callback: (Boolean) -> Unit) {
    val activity = activity ?: return callback(false)
    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      return callback(true)
    }
    if (!request) {
      return callback(false)
    }
    pending.add(callback)
    // Later callbacks join the prompt that is already showing instead of starting another one.
    if (pending.size == 1) {
      activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_CODE)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ): Boolean {
    if (requestCode != REQUEST_CODE) {
      return false
    }
    // An empty grantResults, as for an interrupted request, counts as denied.
    val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    // pending is copied and cleared before the callbacks run, so a callback that calls
    // hasPermission again starts a fresh request.
    val callbacks = pending.toList()
    pending.clear()
    callbacks.forEach { it(granted) }
    return true
  }
}
