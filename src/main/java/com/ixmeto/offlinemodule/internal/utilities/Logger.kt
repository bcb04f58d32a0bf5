/*
 * Logs SDK messages to logcat and also keeps warn and error messages in daily text files on disk.
 * The e and w methods log at once, then launch a coroutine that sends a formatted line with its
 * date into logChannel. One consumer coroutine, started in init, takes lines from the channel and
 * appends them one at a time to LOG_ROOT_DIR/<yyyy-MM-dd>/offline_module_log.txt. Only that
 * consumer writes files, so trimming and appending never run at the same time. The top-level log
 * and debug functions forward to w and d.
 */
package com.ixmeto.offlinemodule.internal.utilities

import android.util.Log
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SDK日志工具（支持debug、error、warn机别）
 */
object Logger {
    /**
     * Byte limit for a single day's file, 3 × 1024 × 1024; it is checked before each append.
     */
    const val MAX_LOG_SIZE = 3145728

    const val TAG = "offline_module"

    /**
     * 协程通道，error、warn日志经此通道交给子线程IO写入文件
     */
    private val logChannel: Channel<Pair<String, String>> = Channel()

    /**
     * Never written to directly; only its parent directory and name are used to build each dated
     * file path.
     */
    private val logFile: File

    // 初始化日志路径，并开启子线程，监听channel任务
    init {
        val file = File(LOG_ROOT_DIR)
        if (file.exists().not()) {
            file.mkdirs()
        }
        logFile = File(file, "offline_module_log.txt")
        // The consumer runs as long as the channel stays open, handling entries in the order it
        // receives them.
        ioScope().launch {
            logChannel.consumeEach {
                appendLogToFile(it.first, it.second)
            }
        }
    }

    /**
     * The date comes from the sender, so an entry goes in the folder of the day it was logged, not
     * the day it is written.
     */
    private fun appendLogToFile(log: String, date: String) {
        try {
            val dateFolder = File(logFile.parentFile, date)
            if (dateFolder.exists().not()) {
                dateFolder.mkdirs()
            }
            val dateLogFile = File(dateFolder, logFile.name)
            if (dateLogFile.exists().not()) {
                dateLogFile.createNewFile()
            }
            // An oversized file is trimmed before the new line is added: leading lines are read
            // and dropped, the rest is copied to temp_log.txt, and that file is renamed over the
            // dated file.
            if (dateLogFile.length() > MAX_LOG_SIZE) {
                val tempFile = File(dateFolder, "temp_log.txt")
                tempFile.createNewFile()

                BufferedReader(InputStreamReader(dateLogFile.inputStream(), Charsets.UTF_8)).use { reader ->
                    BufferedWriter(tempFile.writer()).use { writer ->

                        // 前5000行
                        repeat(5000) {
                            if (reader.readLine() == null) {
                                return@repeat
                            }
                        }
                        // 删去前5000行后写入temp
                        reader.forEachLine { line ->
                            writer.write("$line\n")
                        }
                    }
                }
                tempFile.renameTo(dateLogFile)
            }
            dateLogFile.appendText("$log\n")
        } catch (e: Exception) {
            // On any failure the entry is lost and only a logcat error remains.
            Log.e(TAG, "Error writing log to file: ${e.message}")
        }
    }

    private fun currentDate(): String {
        val currentDate = Date()
        // Each call creates its own formatter, so no SimpleDateFormat instance is shared across
        // threads.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(currentDate)
    }

    @JvmStatic
    fun d(tag: String, message: String?) {
        if (message != null) {
            // A null message logs nothing. Tag "Net" on thread "main" becomes
            // "[offline_module][main]@Net".
            Log.d("[${TAG}][${Thread.currentThread().name}]@$tag", message)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String?) {
        if (message != null) {
            Log.e("[${TAG}][${Thread.currentThread().name}]@$tag", message)
            // The channel has no buffer, so send suspends until the consumer takes the entry.
            // Sending from a launched coroutine keeps the caller from blocking.
            ioScope().launch {
                logChannel.send(
                    Pair(
                        "${
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS",
                                Locale.getDefault()
                            ).format(Date())
                        } [${Thread.currentThread().name}]@$tag: ${message}", currentDate()
                    )
                )
            }
        }
    }

    @JvmStatic
    fun w(tag: String, message: String?) {
        if (message != null) {
            Log.w("[${TAG}][${Thread.currentThread().name}]@$tag", message)
            ioScope().launch {
                logChannel.send(
                    Pair(
                        "${
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS",
                                Locale.getDefault()
                            ).format(Date())
                        } [${Thread.currentThread().name}]@$tag: ${message}", currentDate()
                    )
                )
            }
        }
    }
}

/**
 * SDK 日志：写入 logcat，并记入当天的日志文件
 */
fun log(tag: String, message: String?) {
    // Goes through w, so the message also reaches the day's log file.
    Logger.w(tag, message)
}

/**
 * 调试日志：只写入 logcat
 */
fun debug(tag: String, message: String?) {
    Logger.d(tag, message)
}
