/*
 * Error sent back across the bridge as code, message and details.
 */
package com.example.theme_helper.pigeon

class ThemeHelperBridgeError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
