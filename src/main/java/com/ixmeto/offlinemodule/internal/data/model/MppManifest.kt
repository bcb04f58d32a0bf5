/*
 * Carries a package's identity in the constructor and its download, install and lookup details as
 * mutable body properties. Gson fills and serializes the body properties like any other field. A
 * copy or comparison made through data-class members therefore ignores md5, downloadPath and the
 * maps.
 */
package com.ixmeto.offlinemodule.internal.data.model

/**
 * 离线包清单（平台下发，zip 包内的 mpp.manifest 与之对应）.
 *
 * Equality, and so [hashCode] and the tag of a download, covers the constructor fields only: the
 * zip's own mpp.manifest cannot carry the md5 of the zip itself, and changelog, resourceMap and
 * ruleMap are taken over from the zip after the check.
 */
data class MppManifest(
    val moduleId: String,
    val env: String,
    val version: String,
    val entryUrl: String
) {
    /** md5 of the zip package */
    var md5: String? = null

    var builtIn: Boolean = false

    /** url of the zip package */
    var downloadPath: String? = null

    /** 0 强更, 1 静默升级 */
    var upgradeStrategy: Int = 0

    /** page url -> file path relative to the install directory */
    var resourceMap: Map<String, String>? = null

    /** url prefix -> directory relative to the install directory */
    var ruleMap: Map<String, String>? = null

    var changelog: String? = null
}
