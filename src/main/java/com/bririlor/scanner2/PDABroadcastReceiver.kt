/*
 * Turns scan broadcasts from handheld scanners into Flutter calls. Each recognised intent action
 * stores the scanned text under its own extra key. onReceive reads that key and invokes
 * onPDAScanResult with a one-entry map. The result in that map is null when the extra is absent.
 * Intents with any other action, and a null intent, send nothing.
 */
package com.bririlor.scanner2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.flutter.plugin.common.MethodChannel

const val SUNMI_ACTION = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"

const val KOZEN_ACTION = "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST"

const val KEYINPUT_PDA_SCAN_ACTION = "keyinput.pda.scan.action"

const val JAHT_ACTION = "scan.rcv.message"

const val YD_ACTION= "android.intent.action.SCANRESULT"

const val EDDIE_ZEBRA_ACTION = "com.eddie.scanner.DATA"

const val NEWCORE_ZEBRA_ACTION = "com.newcoretech.scanner.DATA"

const val URONO_ACTION = "android.intent.ACTION_DECODE_DATA"

class PDABroadcastReceiver(private val methodChannel: MethodChannel): BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The safe call makes a null intent match no branch, so the when falls through silently.
        when {
            intent?.action == SUNMI_ACTION -> {
                val result = intent.getStringExtra("data")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))
            }
            intent?.action == KOZEN_ACTION -> {
                val result = intent.getStringExtra("EXTRA_BARCODE_DECODING_DATA")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))
            }
            intent?.action == KEYINPUT_PDA_SCAN_ACTION -> {
                val result = intent.getStringExtra("data")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))
            }
            intent?.action == JAHT_ACTION -> {
                // This action delivers bytes rather than a string. They are decoded with the
                // platform default charset, and a missing array sends a null result.
                val ba = intent.getByteArrayExtra("barocode")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to ba?.let { String(it) } ) )
            }
            intent?.action == YD_ACTION -> {
                val result = intent.getStringExtra("value")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))
            }

            // This action and the next read the same extra key and differ only in the action they
            // match.
            intent?.action == EDDIE_ZEBRA_ACTION -> {

                val result = intent.getStringExtra("com.symbol.datawedge.data_string")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))

            }

            intent?.action == NEWCORE_ZEBRA_ACTION -> {

                val result = intent.getStringExtra("com.symbol.datawedge.data_string")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))

            }

            // Like every branch, the channel call is made on whatever thread delivers the
            // broadcast.
            intent?.action == URONO_ACTION -> {
                val result = intent.getStringExtra("barcode_string")
                methodChannel.invokeMethod("onPDAScanResult", mapOf("result" to result))
            }

        }
    }

}
