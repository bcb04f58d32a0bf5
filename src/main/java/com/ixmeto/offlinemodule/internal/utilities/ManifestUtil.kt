/*
 * Extension helpers on MppManifest that lay out its folders and run its download and install
 * steps. Downloads live under DOWNLOAD_ROOT_DIR/env/moduleId as <md5>.zip. Installs unzip into
 * INSTALL_ROOT_DIR/env/moduleId/md5, or into BUILD_IN_ROOT_DIR/md5 for built-in modules. install
 * checks the zip's MD5, then unzips it, then compares the zip's mpp.manifest with this manifest,
 * and only then saves it to the database. Stored records are checked with confirmInstalled, which
 * deletes any record that fails the check.
 */
package com.ixmeto.offlinemodule.internal.utilities

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.ixmeto.offlinemodule.internal.data.AppDatabase
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource
import com.ixmeto.offlinemodule.internal.downloader.DownloadManager
import com.ixmeto.offlinemodule.internal.downloader.DownloadTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import java.io.File

/** 详细文件列表 */
fun MppManifest.listFiles(): List<String> {
    // Paths are made relative to the install dir. For root /x/abc, /x/abc/js/a.js becomes
    // "/js/a.js", and the root itself becomes "" and is filtered out.
    val installRootDir = installDir()
    val installRootPath = installRootDir.absolutePath
    return installRootDir.walk()
        .map { it.absolutePath.replace(installRootPath, "") }
        .filter { it.isNotEmpty() }
        .toList()
}

/** 是否通过以下验证✅ */
fun MppManifest.confirmInstalled(): Boolean {
    // Has a side effect: a record whose folder or manifest file is missing is removed through
    // LocalDataSource.
    val result = installDir().exists() && manifestFile().isLegalFile()
    if (!result) {
        log("MppManifest.confirmInstalled", "[WARNING] delete $this")
        delete()
    }
    return result
}

fun MppManifest.delete() {
    log("MppManifest.delete", toString())
    LocalDataSource.deleteModule(this)
}

fun MppManifest.download(coroutineScope: CoroutineScope): DownloadTask {
    // start() is called both on a task reused from DownloadManager and on a new one.
    return download(coroutineScope, this).start()
}

// 重载
fun download(coroutineScope: CoroutineScope, manifest: MppManifest): DownloadTask {
    // When DownloadManager already holds a task under the same tag, that task is returned and the
    // given scope is not used.
    return (DownloadManager.getTask(manifest.tag()) ?: DownloadTask(manifest, coroutineScope))
}

/**
 * 后台下载
 */
fun MppManifest.downloadBackground(): DownloadTask {
    // Uses GlobalScope, so the download is not tied to any caller's lifecycle.
    return download(GlobalScope)
}

/**
 * 下载目录
 */
fun MppManifest.downloadDir(): File {
    return File(DOWNLOAD_ROOT_DIR + File.separator + env + File.separator + moduleId + File.separator)
}

/**
 * 将下载目录+包名生成文件
 */
fun MppManifest.downloadFile(): File {
    return File(downloadDir(), downloadName())
}

/**
 * 下载包名
 */
fun MppManifest.downloadName(): String {
    // Naming the zip by md5 keeps different versions of one module apart in the same download dir.
    return "${md5}.zip"
}

/** [entryUrl]是否存在 */
fun MppManifest.entryFileExist(): Boolean {
    // entryUrl is a key into resourceMap. The mapped value is a path relative to the install dir.
    // A null map or a missing key gives false.
    resourceMap?.get(entryUrl)?.apply {
        if (File("${installDir().absolutePath}${File.separator}$this").isLegalFile()) {
            return true
        } else log("MppManifest.entryFileExist", "[WARNING] $this not exist!")
    }
    return false
}

fun DownloadTask.install(mppManifest: MppManifest): Boolean {
    // The first failing step sets failedReason and the later steps are skipped. On success the
    // method returns before the assignment happens, so failedReason keeps its old value.
    failedReason = if (!mppManifest.verifyFile()) {
        log("MppManifest.install", "verify md5 failed")
        "资源文件下载失败（MD5校验错误），请检查网络后重试"
    } else if (!mppManifest.unzip()) {
        log("MppManifest.install", "unzip failed")
        "资源文件下载失败（解压错误），请重试"
    } else if (!mppManifest.verifyManifest()) {
        log("MppManifest.install", "verifyManifest failed")
        "资源文件下载失败（mppManifest校验错误），请重试"
    } else {
        // 只有安装成功的模块会被插入数据库中
        AppDatabase.getInstance().mppManifestDao().insert(mppManifest)
        return true
    }
    return false
}

/** 文件解压后所在目录 */
fun MppManifest.installDir(): File {
    return if (builtIn) File("${BUILD_IN_ROOT_DIR}${File.separator}${md5}")
    else File(
        INSTALL_ROOT_DIR
                + File.separator + env
                + File.separator + moduleId
                + File.separator + md5
    )
}

/** 安装记录 */
fun MppManifest.installedRecord(): MppManifest? {
    // Records are checked in order until one passes confirmInstalled; every record that fails
    // before that one is deleted.
    val records = LocalDataSource.getAllModuleInfoByMd5(moduleId, env, md5)
    if (records.isNullOrEmpty()) return null
    return records.firstOrNull {
        it.confirmInstalled()
    }
}

/**
 * 是否静默升级
 */
fun MppManifest.isSilenceUpgrade(): Boolean {
    // Only the value 1 counts as silent upgrade.
    return upgradeStrategy == 1
}

/**
 * mpp.manifest 清单文件
 */
fun MppManifest.manifestFile(): File {
    return File(installDir(), "mpp.manifest")
}

fun MppManifest.tag(): String {
    // The tag is the hashCode, so two manifests with equal hash codes share one DownloadManager
    // task.
    return hashCode().toString()
}

fun DownloadTask.tag(): String {
    return mppManifest.tag()
}

fun MppManifest.unzip(): Boolean {
    return try {
        // The old install dir is cleared first, so files from an earlier extraction do not stay
        // next to the new ones.
        installDir().deleteRecursively()
        unzip(downloadFile(), installDir())
        true
    } catch (e: Exception) {
        Logger.d("MppManifest.unzip()", "exception: $e")
        return false
    }
}

fun MppManifest.verifyFile(): Boolean = md5 == MD5.getMD5(downloadFile())

/**
 * 验证zip包中mpp.manifest与保存的数据是否匹配
 */
fun MppManifest.verifyManifest(): Boolean {
    try {
        if (!manifestFile().isLegalFile()) {
            log("MppManifest.verifyManifest", "failed! manifestFile is not legal file")
            return false
        }
        val zipMppManifest = manifestFile().inputStream().use { inputStream ->
            JsonReader(inputStream.reader()).use { jsonReader ->
                val type = object : TypeToken<MppManifest>() {}.type
                Gson().fromJson<MppManifest>(jsonReader, type).apply {
                    log("MppManifest.verifyManifest", "zip mppManifest=$this")
                }
            }
        }
        // Matching uses MppManifest.equals. When it matches, the zip's values replace three fields
        // on this instance.
        if (zipMppManifest != null && zipMppManifest == this) {
            /*
             * 部分属性以zip文件中的为准
             */
            changelog = zipMppManifest.changelog
            resourceMap = zipMppManifest.resourceMap
            ruleMap = zipMppManifest.ruleMap
            return true
        } else {
            log("MppManifest.verifyManifest", "failed! $this *NOT MATCH* $zipMppManifest")
        }
    } catch (e: Exception) {
        // Any read or parse error counts as a failed check.
        log("MppManifest.verifyManifest", "exception: $e")
    }
    return false
}
