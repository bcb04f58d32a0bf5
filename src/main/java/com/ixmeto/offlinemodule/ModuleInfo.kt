/*
 * Holds one manifest plus two thread-safe collections that getModuleRes fills as urls are looked
 * up. A fresh instance with empty collections is made whenever the loaded manifest changes.
 */
package com.ixmeto.offlinemodule

import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The module a page currently uses: its manifest, the urls served from the package (url -> local
 * file) and the urls that found no file in it.
 */
class ModuleInfo(val mppManifest: MppManifest?) {
    val activeResourceMap: MutableMap<String, String>? = ConcurrentHashMap()

    val inactiveResourceUrl: MutableList<String>? = CopyOnWriteArrayList()
}
