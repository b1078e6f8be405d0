/*
 * Connects Flutter to the Azure Translator REST API. The manager keeps one TranslateInstance per
 * instance id in a concurrent map: initialize adds it, and dispose or disposeAll removes it. A
 * translate call looks up the instance, which builds a /translate URL from the config and posts
 * the text through the shared OkHttp client. It stores the in-flight Call so dispose can cancel
 * it. OkHttp's callback reads the first translation or an error message, and every result or error
 * is posted to the main looper before it reaches TranslateFlutterApi.
 */
package com.velvezo.plugins.azurespeech.translate

import android.os.Handler
import android.os.Looper
import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateConfig
import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateResult
import com.velvezo.plugins.azurespeech.core.TranslateFlutterApi
import com.velvezo.plugins.azurespeech.core.TranslateHostApi
import io.flutter.plugin.common.BinaryMessenger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val DEFAULT_TRANSLATE_ENDPOINT = "https://api.cognitive.microsofttranslator.com"
/**
 * Status set on successful results only; errors go through onError, which carries no status.
 */
private const val STATUS_COMPLETED = 2L

private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

class AzureTranslateManager(messenger: BinaryMessenger) : TranslateHostApi {
    companion object {
        private const val TAG = "AzureTranslate"
    }

    private val flutterApi = TranslateFlutterApi(messenger)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val httpClient = OkHttpClient()
    // Keyed by instance id; initializing an existing id replaces the stored instance.
    private val instances = ConcurrentHashMap<String, TranslateInstance>()

    override fun dispose(instanceId: String) {
        // After removal, a later translate for this id returns silently; an unknown id does
        // nothing.
        instances.remove(instanceId)?.dispose()
    }

    fun disposeAll() {
        instances.values.forEach { it.dispose() }
        instances.clear()
    }

    override fun initialize(instanceId: String) {
        instances[instanceId] =
            TranslateInstance(instanceId, flutterApi, mainHandler, httpClient)
    }

    override fun translate(instanceId: String, config: AzureSpeechTranslateConfig) {
        val instance = instances[instanceId] ?: return
        instance.translate(config)
    }

    class TranslateInstance(
        private val instanceId: String,
        private val flutterApi: TranslateFlutterApi,
        private val mainHandler: Handler,
        private val client: OkHttpClient
    ) {
        /**
         * Holds only the latest request: a second translate overwrites it, so dispose cancels just
         * that one.
         */
        @Volatile
        private var currentCall: Call? = null

        fun dispose() {
            currentCall?.cancel()
            currentCall = null
        }

        fun translate(config: AzureSpeechTranslateConfig) {
            // A null, empty or whitespace-only endpoint falls back to the default; trailing
            // slashes are then trimmed so appending "/translate" gives a single separator.
            val rawEndpoint = config.endpoint?.ifBlank { null } ?: DEFAULT_TRANSLATE_ENDPOINT
            val endpoint = rawEndpoint.trimEnd('/')
            val text = config.text

            // A malformed or non-http(s) endpoint yields null, which is reported to Flutter and no
            // request is sent.
            val url = buildUrl(endpoint, config)
                ?: run {
                    sendError("Invalid translate endpoint: $endpoint")
                    return
                }

            // Produces a body like [{"Text":"hola"}]; the service answers with a matching array.
            val jsonBody = JSONArray().apply {
                put(JSONObject(mapOf("Text" to text)))
            }.toString()

            val request = Request.Builder()
                .url(url)
                .addHeader("Ocp-Apim-Subscription-Key", config.subscriptionKey)
                .addHeader("Ocp-Apim-Subscription-Region", config.region)
                .addHeader("Content-Type", JSON_MEDIA_TYPE.toString())
                .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
                .build()

            val call = client.newCall(request)
            currentCall = call
            // Callbacks run on OkHttp worker threads, so every outcome is handed to the main
            // looper by sendResult or sendError.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    sendError(e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response on every path, including the early return for
                    // non-2xx codes.
                    response.use {
                        if (!response.isSuccessful) {
                            sendError("Translator HTTP ${response.code}")
                            return
                        }
                        val body = response.body?.string().orEmpty()
                        // A null translation with no parsed message falls back to the generic
                        // error text.
                        val (translation, parseError) = parseTranslation(body)
                        if (translation != null) {
                            sendResult(translation, config)
                        } else {
                            sendError(parseError ?: "Unable to parse translator response")
                        }
                    }
                }
            })
        }

        private fun buildUrl(endpoint: String, config: AzureSpeechTranslateConfig): HttpUrl? {
            // runCatching turns any builder exception into null, the same as an unparsable URL.
            // With a blank fromLanguage the query is only api-version=3.0&to=<target>, letting the
            // service detect the source.
            return runCatching {
                "$endpoint/translate".toHttpUrlOrNull()?.newBuilder()
                    ?.addQueryParameter("api-version", "3.0")
                    ?.addQueryParameter("to", config.toLanguage)
                    ?.apply {
                        if (config.fromLanguage.isNotBlank()) {
                            addQueryParameter("from", config.fromLanguage)
                        }
                    }
                    ?.build()
            }.getOrNull()
        }

        /**
         * Returns (text, null) on success and (null, message) for an error object, otherwise
         * (null, null). Example: [{"translations":[{"text":"Hallo"}]}] yields "Hallo". A missing
         * "text" key gives "" from optString, which still counts as a result.
         */
        private fun parseTranslation(payload: String): Pair<String?, String?> {
            return try {
                val array = JSONArray(payload)
                if (array.length() == 0) return null to null
                val first = array.optJSONObject(0)
                val translations = first?.optJSONArray("translations") ?: return null to null
                if (translations.length() == 0) return null to null
                val translation = translations.optJSONObject(0)
                val text = translation?.optString("text")
                text to null
            } catch (error: JSONException) {
                // An error reply is an object rather than an array, so the array parse fails and
                // lands here.
                try {
                    val json = JSONObject(payload)
                    val err = json.optJSONObject("error")
                    // optString gives "" when "message" is absent, so the caller sends an empty
                    // message rather than the generic one.
                    null to err?.optString("message")
                } catch (inner: JSONException) {
                    null to null
                }
            }
        }

        private fun sendResult(text: String, config: AzureSpeechTranslateConfig) {
            // Echoes the languages and original text from the config alongside the translation.
            val result = AzureSpeechTranslateResult(
                instanceId = instanceId,
                status = STATUS_COMPLETED,
                translatedText = text,
                errorMessage = null,
                fromLanguage = config.fromLanguage,
                toLanguage = config.toLanguage,
                originalText = config.text
            )
            mainHandler.post {
                // The empty reply callback ignores the Dart side's acknowledgement.
                flutterApi.onResult(result) { }
            }
        }

        private fun sendError(message: String) {
            mainHandler.post {
                flutterApi.onError(instanceId, message) { }
            }
        }
    }
}
