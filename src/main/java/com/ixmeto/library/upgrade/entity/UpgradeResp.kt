package com.ixmeto.library.upgrade.entity

/**
 * The upgrade server's answer to application/app/getReleasesAppVersion, read by Gson:
 * code 200 with the release in data; any other code means there is nothing to offer.
 */
class UpgradeResp(val code: Int, val data: Data?) {

    /**
     * A release: shortVersion is the version code (a whole number), version the dotted version
     * name, downloadPath where the new package is had.
     */
    class Data(
        val shortVersion: String?,
        val version: String?,
        val forceUpdate: Boolean?,
        val changeLog: String?,
        val downloadPath: String?
    )
}
