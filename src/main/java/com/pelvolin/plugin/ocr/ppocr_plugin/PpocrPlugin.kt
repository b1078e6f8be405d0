/*
 * Bridges a Flutter method channel to a native OCR engine: a "recognize" call decodes an image
 * from bytes or from a file path, with EXIF rotation applied for files. It packs the pixels into a
 * width/height header followed by RGBA bytes, then passes them with tuning options to
 * NativeBridge.recognize. The JSON that comes back becomes nested maps of lines, boxes and stage
 * timings, or a channel error, and is posted on the main thread. Requests run in one IO coroutine
 * scope that is cancelled when the plugin detaches. Each request first makes sure the bundled
 * model assets have been copied to app storage, under a lock that all requests share.
 */
package com.pelvolin.plugin.ocr.ppocr_plugin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * channel and context are lateinit and set only in onAttachedToEngine, so no call may arrive
 * before attachment.
 */
class PpocrPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * SupervisorJob keeps one failed request from cancelling the scope for the others, and
     * Dispatchers.IO keeps asset copying, decoding and the blocking native call off the platform
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ppocr_plugin")
        channel.setMethodCallHandler(this)
        // The application context is used for filesDir, assets and the debuggable flag.
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Cancelling the scope cancels in-flight recognize coroutines, and their withContext(Main)
        // reply step then throws CancellationException instead of answering.
        scope.cancel()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "recognize" -> handleRecognize(call, result)
            else -> result.notImplemented()
        }
    }

    /**
     * Arguments are read before launching. Only inputType is required; every other option falls
     * back to a default when absent, for example detLongSize 1920 and cpuThreadNum 4.
     */
    private fun handleRecognize(call: MethodCall, result: MethodChannel.Result) {
        val requestStartNs = System.nanoTime()
        val inputType = call.argument<String>("inputType")
        if (inputType == null) {
            result.error("INVALID_ARGUMENT", "Missing inputType", null)
            return
        }

        val language = call.argument<String>("language") ?: "ch"
        val performanceProfile = call.argument<String>("performanceProfile") ?: "balanced"
        val useDirectionClassify = call.argument<Boolean>("useDirectionClassify") ?: false
        val detLongSize = call.argument<Int>("detLongSize") ?: 1920
        val scoreThreshold = call.argument<Double>("scoreThreshold") ?: 0.45
        val boxThreshold = call.argument<Double>("boxThreshold") ?: 0.45
        val unclipRatio = call.argument<Double>("unclipRatio") ?: 1.5
        val clsRotateThreshold = call.argument<Double>("clsRotateThreshold") ?: 0.95
        val enableTimingLog = call.argument<Boolean>("enableTimingLog") ?: false
        val cpuThreadNum = call.argument<Int>("cpuThreadNum") ?: 4

        scope.launch {
            try {
                val modelLoadNs = System.nanoTime()
                // Runs under the extraction lock, so modelLoadMs is large only on the first call
                // or after a version change.
                val modelPath = ensureModelsExtracted()
                val modelLoadMs = elapsedMs(modelLoadNs)

                val decodeNs = System.nanoTime()
                // "bytes" expects encoded image data in "input", and "file" expects a path there.
                // Missing or undecodable input throws IllegalArgumentException, which the catch
                // below reports as INFERENCE_ERROR.
                val bitmap = when (inputType) {
                    "bytes" -> {
                        val bytes = call.argument<ByteArray>("input")
                            ?: throw IllegalArgumentException("Missing image bytes")
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            ?: throw IllegalArgumentException("Failed to decode image bytes")
                    }
                    "file" -> {
                        val path = call.argument<String>("input")
                            ?: throw IllegalArgumentException("Missing file path")
                        decodeBitmapFromFile(path)
                            ?: throw IllegalArgumentException("Failed to decode image file: $path")
                    }
                    else -> throw IllegalArgumentException("Unknown inputType: $inputType")
                }
                val decodeMs = elapsedMs(decodeNs)

                val width = bitmap.width
                val height = bitmap.height
                // Non-ARGB_8888 bitmaps are copied to ARGB_8888 and the original is recycled, so
                // only argbConverted may be touched afterwards.
                val argbConverted = if (bitmap.config != Bitmap.Config.ARGB_8888) {
                    val converted = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                    bitmap.recycle()
                    converted
                } else {
                    bitmap
                }

                val packNs = System.nanoTime()
                // One Int per pixel; a 4000x3000 image needs 12,000,000 ints here and then
                // 48,000,008 bytes below.
                val pixels = IntArray(width * height)
                argbConverted.getPixels(pixels, 0, width, 0, 0, width, height)
                argbConverted.recycle()

                // Header: width and height as little-endian ints, followed by RGBA bytes per pixel
                val buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                buf.putInt(width)
                buf.putInt(height)

                // Layout: bytes 0–3 hold the width and bytes 4–7 the height, both little-endian,
                // so width 640 becomes 80 02 00 00. Four bytes per pixel follow, row by row.
                val imageBytes = ByteArray(8 + width * height * 4)
                System.arraycopy(buf.array(), 0, imageBytes, 0, 8)
                var offset = 8
                // Android colour ints are 0xAARRGGBB; the shifts by 16, 8, 0 and 24 reorder them
                // to R, G, B, A, so 0xFF102030 is written as 10 20 30 FF.
                for (pixel in pixels) {
                    imageBytes[offset++] = (pixel shr 16 and 0xFF).toByte()
                    imageBytes[offset++] = (pixel shr 8 and 0xFF).toByte()
                    imageBytes[offset++] = (pixel and 0xFF).toByte()
                    imageBytes[offset++] = (pixel ushr 24 and 0xFF).toByte()
                }
                val packMs = elapsedMs(packNs)

                val nativeNs = System.nanoTime()
                // Blocks this IO thread until the engine returns its JSON string; the buffer
                // length is passed alongside the array.
                val resultJson = NativeBridge.recognize(
                    imageBytes, imageBytes.size, modelPath, language,
                    performanceProfile, useDirectionClassify, detLongSize,
                    scoreThreshold, boxThreshold, unclipRatio,
                    clsRotateThreshold, enableTimingLog, cpuThreadNum
                )
                val nativeMs = elapsedMs(nativeNs)

                val parseNs = System.nanoTime()
                val json = JSONObject(resultJson)
                val parseMs = elapsedMs(parseNs)
                // A missing error_code counts as 0, which means success.
                val errorCode = json.optInt("error_code", 0)

                if (errorCode != 0) {
                    val errMsg = json.optString("error_message", "Unknown error")
                    // Native codes 1–3 map to named channel codes, and any other non-zero value
                    // becomes UNKNOWN_ERROR.
                    val errCode = when (errorCode) {
                        1 -> "MODEL_LOAD_ERROR"
                        2 -> "IMAGE_ERROR"
                        3 -> "INFERENCE_ERROR"
                        else -> "UNKNOWN_ERROR"
                    }
                    if (enableTimingLog) {
                        val totalRequestMs = elapsedMs(requestStartNs)
                    }
                    // The channel reply is sent on the main thread, and return@launch skips
                    // building a success result.
                    withContext(Dispatchers.Main) {
                        result.error(errCode, errMsg, null)
                    }
                    return@launch
                }

                val mapConvertNs = System.nanoTime()
                // A missing "lines" array yields an empty list and a missing "box" yields an empty
                // point list. Absent coordinates become 0.0.
                val linesArray = json.optJSONArray("lines")
                val lines = mutableListOf<Map<String, Any>>()
                if (linesArray != null) {
                    for (i in 0 until linesArray.length()) {
                        val lineJson = linesArray.getJSONObject(i)
                        val boxArray = lineJson.optJSONArray("box")
                        val box = mutableListOf<Map<String, Double>>()
                        if (boxArray != null) {
                            for (j in 0 until boxArray.length()) {
                                val pt = boxArray.getJSONObject(j)
                                box.add(
                                    mapOf(
                                        "x" to pt.optDouble("x", 0.0),
                                        "y" to pt.optDouble("y", 0.0)
                                    )
                                )
                            }
                        }
                        // Each line map always has all four keys; absent values default to an
                        // empty string or zero.
                        lines.add(
                            mapOf(
                                "text" to lineJson.optString("text", ""),
                                "confidence" to lineJson.optDouble("confidence", 0.0),
                                "direction" to lineJson.optInt("direction", 0),
                                "box" to box
                            )
                        )
                    }
                }
                // elapsedMs is the time the native side reports, separate from the Kotlin
                // stopwatch values measured here.
                val resultMap: Map<String, Any> = mapOf(
                    "lines" to lines,
                    "elapsedMs" to json.optLong("elapsed_ms", 0),
                    "stageTiming" to stageTimingFromJson(json.optJSONObject("stage_timing"))
                )
                val mapConvertMs = elapsedMs(mapConvertNs)
                val totalRequestMs = elapsedMs(requestStartNs)
                val shouldLogSlowRequest = isDebuggableApp() && totalRequestMs >= 1200
                if (enableTimingLog || shouldLogSlowRequest) {
                    val stageTiming = resultMap["stageTiming"] as Map<*, *>
                    val detectMs = (stageTiming["detectMs"] as? Number)?.toLong()
                    val cropMs = (stageTiming["cropMs"] as? Number)?.toLong()
                    val classifyMs = (stageTiming["classifyMs"] as? Number)?.toLong()
                    val recognizeMs = (stageTiming["recognizeMs"] as? Number)?.toLong()
                    val totalMs = (stageTiming["totalMs"] as? Number)?.toLong() ?: 0L
                    val detectedBoxes = (stageTiming["detectedBoxes"] as? Number)?.toInt()
                    val recognizedLines = (stageTiming["recognizedLines"] as? Number)?.toInt()
                    val effectiveDetLongSize = (stageTiming["effectiveDetLongSize"] as? Number)?.toInt()
                    val effectiveCpuThreads = (stageTiming["effectiveCpuThreads"] as? Number)?.toInt()
                    val nativeOverheadMs = (nativeMs - totalMs).coerceAtLeast(0L)
                    val imageMegapixels = (width.toDouble() * height.toDouble()) / 1_000_000.0
                    val imageMegapixelsText = String.format(Locale.US, "%.2f", imageMegapixels)
                }
                withContext(Dispatchers.Main) {
                    result.success(resultMap)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                if (enableTimingLog || isDebuggableApp()) {
                    val totalRequestMs = elapsedMs(requestStartNs)
                }
                withContext(Dispatchers.Main) {
                    val code = when (e) {
                        is UnsatisfiedLinkError -> "NATIVE_LINK_ERROR"
                        else -> "INFERENCE_ERROR"
                    }
                    result.error(code, e.message ?: "Unknown error", null)
                }
            }
        }
    }

    /**
     * The version marker is written only after the copy finishes. An interrupted copy leaves no
     * marker, so the next call wipes the directory and copies again. Changing MODEL_ASSET_VERSION
     * forces a re-extract. Requests that arrive together wait here for one another, so none wipes
     * the directory while another copies into it or loads from it.
     */
    @Synchronized
    private fun ensureModelsExtracted(): String {
        val modelsDir = File(context.filesDir, "ppocr_models")
        val versionFile = File(modelsDir, ".version")
        if (versionFile.exists()) {
            // The marker content must equal MODEL_ASSET_VERSION exactly; any other content counts
            // as stale and triggers a full re-copy.
            val storedVersion = versionFile.readText()
            if (storedVersion == MODEL_ASSET_VERSION) return modelsDir.absolutePath
        }
        if (modelsDir.exists()) {
            modelsDir.deleteRecursively()
        }
        modelsDir.mkdirs()
        // Copies the "models" asset tree into modelsDir, recreating its subdirectories.
        copyAssetDir(context.assets, "models", modelsDir)
        versionFile.writeText(MODEL_ASSET_VERSION)
        return modelsDir.absolutePath
    }

    /**
     * AssetManager.list returns an empty array for a plain file, so an empty listing is treated as
     * a file; a null listing copies nothing.
     */
    private fun copyAssetDir(assets: AssetManager, srcPath: String, destDir: File) {
        val list = assets.list(srcPath) ?: return
        if (list.isEmpty()) {
            copyAssetFile(assets, srcPath, destDir)
            return
        }
        destDir.mkdirs()
        for (child in list) {
            val childPath = srcPath + "/" + child
            val childDest = File(destDir, child)
            val grandChildren = assets.list(childPath)
            // A child with its own entries is recursed into with a matching subdirectory. Any
            // other child is opened and copied by path into destDir.
            if (grandChildren != null && grandChildren.isNotEmpty()) {
                copyAssetDir(assets, childPath, childDest)
            } else {
                copyAssetFile(assets, childPath, destDir)
            }
        }
    }

    private fun copyAssetFile(assets: AssetManager, srcPath: String, destDir: File) {
        // Only the last path segment is kept, so "models/a/b" is written as destDir/b.
        val fileName = srcPath.substringAfterLast('/')
        val destFile = File(destDir, fileName)
        assets.open(srcPath).use { input ->
            FileOutputStream(destFile).use { output ->
                input.copyTo(output)
            }
        }
    }

    private fun decodeBitmapFromFile(filePath: String): Bitmap? {
        // decodeFile returns null for a missing or unreadable image, and the caller turns that
        // into an error.
        val raw = BitmapFactory.decodeFile(filePath) ?: return null
        val rotation = readExifRotation(filePath)
        if (rotation == 0) return raw
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        // filter=true gives smoother rotated pixels. createBitmap can hand back the same object,
        // so raw is recycled only when a new bitmap was made.
        val rotated = Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, matrix, true)
        if (rotated != raw) {
            raw.recycle()
        }
        return rotated
    }

    /**
     * Any failure while reading EXIF, such as an unreadable file, yields 0, meaning no rotation.
     */
    private fun readExifRotation(filePath: String): Int {
        return try {
            val exif = ExifInterface(filePath)
            val attribute = exif.getAttribute("Orientation")
            // A missing or non-numeric Orientation tag is treated as 1, the upright code.
            val orientation = if (attribute != null) {
                try {
                    attribute.toInt()
                } catch (e: NumberFormatException) {
                    1
                }
            } else {
                1
            }
            // EXIF orientation codes: 6 = 90°, 3 = 180°, 8 = 270°
            when (orientation) {
                // Only these three codes rotate; the mirrored codes and all others give 0.
                6 -> 90
                3 -> 180
                8 -> 270
                else -> 0
            }
        } catch (e: Throwable) {
            0
        }
    }

    private fun elapsedMs(startNs: Long): Long {
        // Integer division truncates, so 1,999,999 ns reports 1 ms.
        return (System.nanoTime() - startNs) / 1_000_000
    }

    private fun stageTimingFromJson(jsonObj: JSONObject?): Map<String, Any> {
        // Without stage_timing all counts are zero and the effective* keys are left out; the box
        // and line counts are Longs here but Ints below.
        if (jsonObj == null) {
            return mapOf(
                "detectMs" to 0L,
                "cropMs" to 0L,
                "classifyMs" to 0L,
                "recognizeMs" to 0L,
                "totalMs" to 0L,
                "detectedBoxes" to 0L,
                "recognizedLines" to 0L
            )
        }
        return mapOf(
            "detectMs" to jsonObj.optLong("detect_ms", 0L),
            "cropMs" to jsonObj.optLong("crop_ms", 0L),
            "classifyMs" to jsonObj.optLong("classify_ms", 0L),
            "recognizeMs" to jsonObj.optLong("recognize_ms", 0L),
            "totalMs" to jsonObj.optLong("total_ms", 0L),
            "detectedBoxes" to jsonObj.optInt("detected_boxes", 0),
            "recognizedLines" to jsonObj.optInt("recognized_lines", 0),
            "effectiveDetLongSize" to jsonObj.optInt("effective_det_long_size", 0),
            "effectiveCpuThreads" to jsonObj.optInt("effective_cpu_threads", 0)
        )
    }

    private fun isDebuggableApp(): Boolean {
        // FLAG_DEBUGGABLE is set only for builds marked debuggable in the manifest.
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private companion object {
        const val TAG = "PpocrPlugin"
        const val MODEL_ASSET_VERSION = "v5"
    }
}
