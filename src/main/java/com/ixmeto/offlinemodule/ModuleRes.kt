package com.ixmeto.offlinemodule

/**
 * An offline file for a url: [resource] is the absolute path of the file, empty when the package
 * has none.
 */
class ModuleRes(
    val resource: String,
    val mimeType: String,
    val encoding: String
)
