/*
 * Answers module and app manifest lookups either from LocalDataSource or from the platform over a
 * blocking OkHttp GET, so remote calls must run off Android's main thread. Every platform url is
 * the base url from prefs plus a path, appId and appVersion. request turns a response into a
 * JsonObject or null, and the callers map its code to a manifest, a sentinel or null. initialize
 * creates both root directories and opens the database.
 */
package com.ixmeto.offlinemodule.internal.data.repository

import app.common.PrefsHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.appVersion
import com.ixmeto.offlinemodule.internal.applicationContext
import com.ixmeto.offlinemodule.internal.data.AppDatabase
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.DOWNLOAD_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.INSTALL_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.httpClient
import com.ixmeto.offlinemodule.internal.utilities.log
import okhttp3.HttpUrl
import okhttp3.Request
import java.io.File

/** 平台返回：离线包尚未在平台注册 */
val notRegisteredModule = MppManifest("", "", "notRegistered", "")

/** 平台返回：未配置该离线包（已不可用） */
val unavailableModule = MppManifest("", "", "unavailable", "")

/**
 * Module and app manifests, from the platform (the offline module server) or from the device.
 *
 * Platform requests (GET, base url from the prefs key [SETTING_MODULE_URL]):
 *  - offline/app/manifest?appId&appVersion -> data {onlineEntries: {entryUrl: moduleId}, packageOrder: [moduleId]}
 *  - offline/module/manifest?appId&appVersion&moduleId&env[&version] -> data: the MppManifest
 * Each answers {code, msg, data}: code 0 success, [CODE_NOT_REGISTERED] a module the platform does
 * not know, [CODE_UNAVAILABLE] a module with no package configured.
 */
object OfflineModuleRepository {
    private const val TAG = "OfflineModuleRepository"

    /** Prefs key (app.common.PrefsHolder) of the offline module server's base url. */
    const val SETTING_MODULE_URL = "grape_setting.qt_module_url"
    // Used whenever the prefs value is missing or empty.
    const val DEFAULT_MODULE_URL = "https://modules.example/"

    const val CODE_SUCCESS = 0
    const val CODE_NOT_REGISTERED = 4004
    const val CODE_UNAVAILABLE = 4010

    private val gson = Gson()

    fun initialize() {
        File(DOWNLOAD_ROOT_DIR).mkdirs()
        File(INSTALL_ROOT_DIR).mkdirs()
        // Opens (and on first use creates) the database.
        AppDatabase.getInstance().writableDatabase
        log(TAG, "initialize -> ${baseUrl()}")
    }

    /**
     * [local] true: the installed record; false: the platform's answer, with the sentinels
     * [notRegisteredModule] / [unavailableModule], and null when the request fails.
     */
    fun getModuleInfo(offlineModule: OfflineModule, local: Boolean): MppManifest? {
        if (local) {
            // A local lookup makes no network call; a null or empty version means the newest
            // install.
            return LocalDataSource.getModuleInfo(offlineModule.moduleId, offlineModule.env, offlineModule.version)
        }
        // A base url that cannot be parsed gives null, the same as a failed request.
        val url = requestUrl("offline/module/manifest") ?: return null
        val builder = url.newBuilder()
            .addQueryParameter("moduleId", offlineModule.moduleId)
            .addQueryParameter("env", offlineModule.env)
        // With no version, the version parameter is left out; an empty version counts as absent.
        if (!offlineModule.version.isNullOrEmpty()) {
            builder.addQueryParameter("version", offlineModule.version)
        }
        val response = request(builder.build()) ?: return null
        // Any code other than the three known ones, or a missing code, gives null.
        return when (response.get("code")?.asInt) {
            CODE_SUCCESS -> {
                val data = response.get("data")
                // A success whose data is not a JSON object also gives null. Gson fills body
                // properties such as md5 and downloadPath from the keys of data.
                if (data != null && data.isJsonObject) gson.fromJson(data, MppManifest::class.java) else null
            }
            // The sentinels are shared instances whose only non-empty field is version, so they
            // can be recognised by identity.
            CODE_NOT_REGISTERED -> notRegisteredModule
            CODE_UNAVAILABLE -> unavailableModule
            else -> null
        }
    }

    /** 清空模块的所有记录及文件 */
    fun deleteModule(moduleId: String) {
        LocalDataSource.deleteModule(moduleId)
    }

    /** Fetches the app manifest and keeps it; null when the request fails. */
    fun syncAppManifest(): AppManifest? {
        // Only a successful fetch overwrites the kept copy; on failure the last synced manifest
        // stays in place.
        val appManifest = getAppManifest(true) ?: return null
        LocalDataSource.saveAppManifest(appManifest)
        return appManifest
    }

    /** [remote] true: from the platform; false: the copy kept by the last sync. */
    fun getAppManifest(remote: Boolean): AppManifest? {
        if (!remote) {
            return LocalDataSource.getAppManifest()
        }
        val url = requestUrl("offline/app/manifest") ?: return null
        val response = request(url) ?: return null
        val data = response.get("data")
        // Unlike getModuleInfo, the not-registered and unavailable codes have no special meaning
        // here and count as failure.
        if (response.get("code")?.asInt != CODE_SUCCESS || data == null || !data.isJsonObject) {
            log(TAG, "getAppManifest -> $response")
            return null
        }
        return gson.fromJson(data, AppManifest::class.java)
    }

    private fun baseUrl(): String {
        // Reads the raw prefs map, so a value of any type is taken by its toString. Null prefs or
        // a missing key fall back to the default.
        val value = PrefsHolder.sharedPreferences?.all?.get(SETTING_MODULE_URL)?.toString()
        return if (value.isNullOrEmpty()) DEFAULT_MODULE_URL else value
    }

    private fun requestUrl(path: String): HttpUrl? {
        // HttpUrl.parse returns null for text that is not an http or https url.
        val base = HttpUrl.parse(baseUrl())
        if (base == null) {
            log(TAG, "requestUrl -> illegal base url ${baseUrl()}")
            return null
        }
        // Example: a base ending in /api/ with the path offline/app/manifest gives
        // /api/offline/app/manifest?appId=<package>&appVersion=<versionName>.
        return base.newBuilder()
            .addPathSegments(path)
            .addQueryParameter("appId", applicationContext.packageName)
            .addQueryParameter("appVersion", appVersion)
            .build()
    }

    private fun request(url: HttpUrl): JsonObject? {
        return try {
            // use closes the response on every path; a non-2xx status or a missing body gives
            // null.
            httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    log(TAG, "request -> $url failed: ${response.code()}")
                    null
                } else {
                    // A body that is not a JSON object makes parsing or asJsonObject throw, and
                    // the catch turns that into null, as it does for network errors.
                    JsonParser.parseString(body.string()).asJsonObject
                }
            }
        } catch (e: Exception) {
            log(TAG, "request -> $url exception: $e")
            null
        }
    }
}
