/*
 * Runs the system logcat tool as a child process that writes only this app's log lines into a
 * dated file under a chosen directory, with rotation handled by logcat's own -r and -n options.
 * Builder collects a Config, validates it and stores the result as the shared instance that
 * getInstance returns. startCollectingLog fills three atomic references: the process, the output
 * file and the directory. isRunning, getOutputFile and stopCollectingLog read them, and the error
 * path clears them. flush and stopCollectingLog both run a one-shot logcat dump into the same
 * output file on an IO coroutine.
 */
package com.example.log_collector

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Logcat日志采集器
 *
 * 负责采集应用的logcat日志并保存到指定目录
 * 支持自动日志文件轮转和大小管理
 */
class LogcatCollector private constructor(
    private val config: Config
) {
    companion object {
        /**
         * Overwritten by every Builder.build call, so getInstance returns null before the first
         * build and the most recently built collector afterwards.
         */
        private var instance: LogcatCollector? = null
        private const val TAG = "RotatingLogcatCollector"

        /**
         * 获取单例实例
         */
        fun getInstance(): LogcatCollector? {
            return instance
        }

        /**
         * 创建Builder
         */
        fun builder(): Builder {
            return Builder()
        }
    }

    /**
     * 配置类
     */
    data class Config(
        var maxLogSize: Long = 10 * 1024 * 1024L, // 10MB
        var cacheRefreshSize: Int = 1024,
        var rotateCount: Int = 10,
        var logFormat: String = "threadtime"
    ) {
        /**
         * Runs inside build before the collector exists. For example, rotateCount(0) makes build
         * throw IllegalArgumentException, and instance keeps its previous value.
         */
        fun validate() {
            if (maxLogSize <= 0) throw IllegalArgumentException("maxLogSize must be positive")
            if (cacheRefreshSize <= 0) throw IllegalArgumentException("cacheRefreshSize must be positive")
            if (rotateCount <= 0) throw IllegalArgumentException("rotateCount must be positive")
            if (logFormat.isBlank()) throw IllegalArgumentException("logFormat cannot be blank")
        }
    }

    // Builder
    class Builder {
        /**
         * This same Config object is handed to the built collector, and its fields are var.
         * Setters called on the Builder after build therefore still change that collector's
         * settings.
         */
        private val config = Config()

        fun maxLogSize(maxLogSize: Long) = apply {
            config.maxLogSize = maxLogSize
        }

        fun cacheRefreshSize(cacheRefreshSize: Int) = apply {
            config.cacheRefreshSize = cacheRefreshSize
        }

        fun rotateCount(rotateCount: Int) = apply {
            config.rotateCount = rotateCount
        }

        fun logFormat(logFormat: String) = apply {
            config.logFormat = logFormat
        }

        fun build(): LogcatCollector {
            config.validate()
            instance = LogcatCollector(config)
            return instance!!
        }
    }

    // 私有变量
    private val mProcessRef = AtomicReference<Process?>(null)
    private val outputFileRef = AtomicReference<File?>(null)
    private val logDirPathRef = AtomicReference<String?>(null)

    /**
     * 错误时清理资源
     */
    private fun cleanupOnError() {
        // Called only when startCollectingLog hits an IOException. Afterwards getLogDirPath
        // throws, getOutputFile returns null, and flush does nothing.
        mProcessRef.set(null)
        outputFileRef.set(null)
        logDirPathRef.set(null)
    }

    /**
     * 将logcat缓存同步到文件
     *
     * 此方法会执行一次性的 logcat 命令，将当前缓存的日志写入文件后立即返回
     */
    fun flush() {
        // Returns immediately, and the dump runs later on an IO coroutine. If startCollectingLog
        // never set an output file, the coroutine exits without starting a process.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val logFormat = config.logFormat
                val outputFile = outputFileRef.get() ?: return@launch
                val filePath = outputFile.absolutePath ?: return@launch

                // 构建 flush 命令：logcat -v <format> -d -f <file>
                // -d: dump 模式，显示缓存的日志后退出
                val flushCommand = Arrays.asList(
                    "logcat",
                    "-v", logFormat,
                    "-d",
                    "-f", filePath
                )

                val builder = ProcessBuilder(flushCommand)
                builder.redirectErrorStream(true)

                val process = builder.start()
                // Blocks only the IO worker until the dump exits. A start failure is swallowed,
                // and an interrupt restores the thread's interrupt flag.
                process.waitFor()

            } catch (e: IOException) {
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }


    /**
     * 生成输出文件名
     */
    @SuppressLint("SimpleDateFormat")
    fun generateOutputFileName(): String {
        // The name holds only the day, so every start on the same calendar day targets the same
        // file name in the directory.
        val timestamp = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        return "logcat_log_${timestamp}.log"
    }


    /**
     * 获取日志目录路径
     */
    fun getLogDirPath(): String {
        return logDirPathRef.get() ?: throw IllegalStateException(
            "Log directory path not set. Call startCollectingLog() with logDirPath first."
        )
    }

    /**
     * 获取输出文件
     */
    fun getOutputFile(): File? = outputFileRef.get()

    /**
     * 获取输出文件大小
     */
    fun getOutputFileSize(): Long {
        // Gives 0 when no output file is set; File.length also returns 0 for a file that does not
        // exist yet.
        return outputFileRef.get()?.length() ?: 0
    }

    /**
     * 注意：日志轮转功能由 Android logcat 系统自动处理
     *
     * 系统会在达到配置的大小限制（-r cacheRefreshSize）和文件数量（-n rotateCount）时
     * 自动创建新文件并删除旧文件，无需手动检查和处理
     *
     * 工作原理：
     * - 当当前文件达到 cacheRefreshSize 时，logcat 会自动轮转到新文件
     * - 当文件总数超过 rotateCount 时，logcat 会自动删除最旧的文件
     * - 所有轮转操作由 Android 系统在后台自动完成
     */

    /**
     * 检查进程是否运行中
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun isRunning(): Boolean {
        val process = mProcessRef.get()
        // A null process counts as not running. Process.isAlive needs API 26, which the TargetApi
        // annotation declares.
        return process?.isAlive ?: false
    }

    /**
     * 开始采集日志
     *
     * @param logDirPath 日志存储目录的绝对路径，例如: context.getExternalFilesDir(null).absolutePath
     */
    @SuppressLint("SimpleDateFormat")
    fun startCollectingLog(logDirPath: String) {
        // Keeps a single collecting process: a second call while running leaves the directory,
        // file and process unchanged.
        if (isRunning()) {
            return
        }

        try {
            // 存储日志目录路径
            logDirPathRef.set(logDirPath)

            // 确保目录存在
            val logDir = File(logDirPath)
            if (!logDir.exists()) {
                val created = logDir.mkdirs()
                if (!created) {
                    // Thrown into the catch below, so a directory that cannot be created clears
                    // all stored state.
                    throw IOException("Failed to create log directory: $logDirPath")
                }
            }

            // 构建 logcat 命令
            val commandArgs = arrayOfNulls<String>(10)
            // All ten slots are filled below. With the defaults the command is logcat --pid=<own
            // pid> -v threadtime -r 1024 -n 10 -f <dir>/logcat_log_<day>.log.
            commandArgs[0] = "logcat"

            // 生成输出文件
            val outputFileName = generateOutputFileName()
            val outputFile = File(logDir, outputFileName)
            outputFileRef.set(outputFile)

            val pid = android.os.Process.myPid()
            // PID 过滤
            commandArgs[1] = "--pid=$pid"
            // 日志格式
            commandArgs[2] = "-v"
            commandArgs[3] = config.logFormat
            // 缓存刷新大小
            commandArgs[4] = "-r"
            // logcat reads -r in kilobytes, so 1024 rotates at about 1 MB; -n caps how many
            // rotated files logcat keeps.
            commandArgs[5] = config.cacheRefreshSize.toString()
            // 轮转文件数量
            commandArgs[6] = "-n"
            commandArgs[7] = config.rotateCount.toString()
            // 输出文件
            commandArgs[8] = "-f"
            commandArgs[9] = outputFile.absolutePath

            // 执行进程
            val process = Runtime.getRuntime().exec(commandArgs)
            // Stored only after exec succeeds, so isRunning stays false when exec throws.
            mProcessRef.set(process)

        } catch (e: IOException) {
            cleanupOnError()
        }
    }

    /**
     * 停止收集日志
     * 在停止后会执行一次 flush 确保所有日志都被写入文件
     */
    @SuppressLint("SimpleDateFormat")
    @TargetApi(Build.VERSION_CODES.O)
    fun stopCollectingLog() {
        // getAndSet(null) hands the process to only one caller, so concurrent stops cannot both
        // destroy it, and isRunning reports false from here on.
        val process = mProcessRef.getAndSet(null)
        if (process != null && process.isAlive) {
            try {
                process.destroy()
                // Waits up to 5 seconds after the normal destroy before force-killing; any
                // exception during shutdown is ignored.
                val terminated = process.waitFor(5000, TimeUnit.MILLISECONDS)
                if (!terminated) {
                    process.destroyForcibly()
                }
            } catch (e: Exception) {
            }
        }
        // 执行 flush 确保所有缓存日志都被写入文件
        flush()
    }
}
