/*
 * Message codec shared by both bridge directions. Both overrides defer to StandardMessageCodec, so
 * it handles exactly the standard types.
 */
package com.example.theme_helper.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class ThemeHelperBridgePigeonCodec() : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return super.readValueOfType(type, buffer)
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    super.writeValue(stream, value)
  }
}
