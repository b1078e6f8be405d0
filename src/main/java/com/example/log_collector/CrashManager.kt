/*
 * Keeps one process-wide uncaught-exception handler that writes a crash report into a directory
 * and then passes the crash on to the handler it replaced. init must run before any report is
 * written: it sets the directory, installs itself and creates the folder. stop puts the earlier
 * handler back. On a crash, the report is written on an IO coroutine while the crashing thread
 * flushes the logcat collector and waits one second.
 */
package com.example.log_collector

import android.annotation.SuppressLint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class CrashManager private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        /**
         * Created on the first getInstance call; later calls return the same object.
         */
        private var sharedInstance: CrashManager? = null

        fun getInstance(): CrashManager {
            if (sharedInstance == null) {
                sharedInstance = CrashManager()
            }
            return sharedInstance!!
        }

        private const val TAG = "CrashManager"
    }

    /**
     * The handler found at install time. Crashes are passed on to it, and stop puts it back.
     */
    private var defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Null until init and again after stop; saveCrashInfoToFile writes nothing while it is null.
     */
    private var crashDirPath: String? = null

    /**
     * 初始化崩溃捕获器
     */
    fun init(crashDirPath: String) {
        this.crashDirPath = crashDirPath
        // The previous handler is kept so it still receives crashes and so stop() can restore it;
        // a second init keeps the one it found first.
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) {
            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }

        // mkdirs also creates any missing parent folders; its result is not checked.
        val logDir = File(crashDirPath)
        if (!logDir.exists()) {
            logDir.mkdirs()
        }
    }

    /**
     * 停止捕获并释放资源
     */
    fun stop() {
        // If init found no earlier handler, this block is skipped: this object stays installed and
        // the directory is kept.
        defaultUncaughtExceptionHandler?.let {
            Thread.setDefaultUncaughtExceptionHandler(it)
            this.defaultUncaughtExceptionHandler = null
            this.crashDirPath = null
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // The report is written on an IO coroutine, so the one-second sleep below is the only
            // wait for it. A write that takes longer may be cut off when the earlier handler runs.
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                saveCrashInfoToFile(throwable)
            }
            LogcatCollector.getInstance()?.flush()
            Thread.sleep(1000)
        } catch (e: Exception) {
        } finally {
            defaultUncaughtExceptionHandler?.uncaughtException(thread, throwable)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun saveCrashInfoToFile(ex: Throwable) {
        val crashDirPath = this.crashDirPath ?: return

        // The pattern holds only the date, so every crash on the same day goes to the same file
        // name, and the "Crash time" line shows the day but no clock time.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        try {
            val crashFileName = "crash_${dateFormat.format(Date())}.log"
            val crashFile = File(crashDirPath, crashFileName)

            // FileWriter opens without append, so a second crash on the same day replaces the
            // first day's report instead of adding to it.
            FileWriter(crashFile).use { writer ->
                writer.write("Crash time: ${dateFormat.format(Date())}\n\n")
                writer.write("Exception: ${ex.javaClass.name}\n")
                writer.write("Message: ${ex.message}\n\n")
                writer.write("Stack trace:\n")

                // Only the top throwable's frames are written; causes and suppressed exceptions
                // are left out.
                ex.stackTrace.forEach { element ->
                    writer.write("    at ${element.className}.${element.methodName}(" +
                            "${element.fileName}:${element.lineNumber})\n")
                }

                // Names the thread running the coroutine, which is an IO worker and not the thread
                // that crashed.
                writer.write("\nThread: ${Thread.currentThread().name}\n")
            }

        } catch (e: IOException) {
        }
    }
}
