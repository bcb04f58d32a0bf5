/*
 * Ties one OfflineModule to a ModuleLoader and adds two things on top of it: a collector that
 * watches packages installed by downloads, and a lookup from url to local file for the module in
 * use. load hands the module and its loadMode to the loader, and the loader's loadState is passed
 * on unchanged. A successful load sets the loader's mppManifest. currentModule wraps that manifest
 * in a ModuleInfo, and getModuleRes resolves urls against it. The collector runs in coroutineScope
 * and publishes a candidate only after a load has succeeded with a different md5.
 */
package com.ixmeto.offlinemodule

import android.webkit.MimeTypeMap
import com.ixmeto.offlinemodule.internal.data.loader.LoadState
import com.ixmeto.offlinemodule.internal.data.loader.Loader
import com.ixmeto.offlinemodule.internal.data.loader.ModuleLoader
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.downloader.DownloadManager
import com.ixmeto.offlinemodule.internal.utilities.debug
import com.ixmeto.offlinemodule.internal.utilities.installDir
import com.ixmeto.offlinemodule.internal.utilities.isLegalFile
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.net.URLConnection

/**
 * One page's offline module: loads it ([load], progress and result in [loadState]), serves its
 * files ([getModuleRes]) and announces a newer package installed in the background
 * ([candidateModule]). Obtain it through OfflineModuleContextKt.of once OfflineModuleApp is ready.
 */
open class ModuleContext(
    offlineModule: OfflineModule,
    val coroutineScope: CoroutineScope
) {
    companion object {
        const val TAG = "ModuleContext"
    }

    /**
     * The only loader of this context: every state, manifest and load call goes through it.
     */
    private val loader: Loader = ModuleLoader(offlineModule, coroutineScope)

    /**
     * Written only by the installed collector and never reset to null here, so it keeps the last
     * candidate even after a later load starts using it.
     */
    private val mutableCandidateModule = MutableStateFlow<MppManifest?>(null)

    /** IDLE, then LOADING(progress, desc) ... and Succeed or Failed for each load. */
    val loadState: StateFlow<LoadState> = loader.loadState

    /**
     * A newer package of this module installed in the background after a successful load; it is
     * used from the next load on. null until there is one.
     */
    val candidateModule: StateFlow<MppManifest?> = mutableCandidateModule.asStateFlow()

    /**
     * Cached wrapper of the loader's manifest. It is replaced only when that manifest instance
     * changes, so the url maps it gathers last across repeated lookups.
     */
    private var moduleInfo = ModuleInfo(null)

    init {
        coroutineScope.launch {
            // installed has no replay, so this collector sees only packages installed after it
            // starts.
            DownloadManager.installed.collect { installed ->
                val module = loader.offlineModule
                // Example: the page runs md5 A and a background install of md5 B arrives for the
                // same moduleId and env, so B becomes the candidate. An install of A again, or one
                // for another env, is ignored.
                val current = loader.mppManifest
                // A package installed while loading is the one the load goes on to use.
                if (installed.moduleId == module.moduleId && installed.env == module.env &&
                    loader.loadState.value is LoadState.Succeed &&
                    current != null && current.md5 != installed.md5
                ) {
                    log(TAG, "candidateModule -> $installed md5=${installed.md5}")
                    mutableCandidateModule.value = installed
                }
            }
        }
    }

    fun moduleId(): String = loader.offlineModule.moduleId

    /** The module in use: the last one loaded successfully (no manifest before that). */
    fun currentModule(): ModuleInfo {
        // Locks on this context so that threads asking at the same time build at most one
        // ModuleInfo per manifest. The check uses identity (!==) rather than equality because
        // MppManifest equality ignores md5, so a newer package with the same four fields would
        // otherwise keep the old maps.
        synchronized(this) {
            val manifest = loader.mppManifest
            if (moduleInfo.mppManifest !== manifest) {
                moduleInfo = ModuleInfo(manifest)
            }
            return moduleInfo
        }
    }

    /**
     * Loads [offlineModule] by its loadMode. A call made while a load runs is ignored.
     */
    @JvmOverloads
    fun load(offlineModule: OfflineModule = loader.offlineModule) {
        debug(TAG, "load -> $offlineModule")
        // The module is swapped only when no load job is active; loader.load is still called with
        // the given loadMode either way.
        if (loader.loaderJob?.isActive != true) {
            loader.offlineModule = offlineModule
        }
        loader.load(offlineModule.loadMode)
    }

    /**
     * The installed file for [url]: by the manifest's resourceMap, else by the longest matching
     * ruleMap prefix. Served urls go to activeResourceMap, the others to inactiveResourceUrl.
     */
    fun getModuleRes(url: String): ModuleRes {
        val info = currentModule()
        val manifest = info.mppManifest
        // The fragment and query are cut off, so page.html?x=1#top and page.html map to the same
        // key.
        val key = url.substringBefore('#').substringBefore('?')
        if (manifest != null) {
            // An exact resourceMap entry wins. Otherwise the longest ruleMap prefix is used.
            // Example: with prefixes a/ -> www/ and a/static/ -> res/, the key a/static/x.js
            // matches both, and the longer prefix gives res/x.js.
            val path = manifest.resourceMap?.get(key)
                ?: manifest.ruleMap?.entries
                    ?.filter { key.startsWith(it.key) }
                    ?.maxByOrNull { it.key.length }
                    ?.let { it.value + key.removePrefix(it.key) }
            if (path != null) {
                // The resolved path is relative to this manifest's install directory.
                val file = File("${manifest.installDir().absolutePath}${File.separator}$path")
                // The file is recorded and returned only when isLegalFile accepts it; otherwise
                // the url falls through to the unmatched branch.
                if (file.isLegalFile()) {
                    info.activeResourceMap?.put(key, file.absolutePath)
                    return ModuleRes(file.absolutePath, mimeTypeOf(file.name), "utf-8")
                }
            }
        }
        // Each unmatched url is kept once, stored as the full url with query and fragment, unlike
        // the cut key used in activeResourceMap.
        info.inactiveResourceUrl?.let {
            if (!it.contains(url)) it.add(url)
        }
        // Empty strings mean there is no offline file for this url.
        return ModuleRes("", "", "")
    }

    /**
     * Tries Android's MIME table with the lower-cased extension, then the JDK's guess from the
     * name, then a generic binary type. A name without a dot gives an empty extension.
     */
    private fun mimeTypeOf(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(fileName)
            ?: "application/octet-stream"
    }
}
