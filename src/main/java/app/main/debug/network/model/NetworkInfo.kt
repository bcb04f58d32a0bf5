package app.main.debug.network.model

/**
 * One recorded request of a page, as DebugNetworkDetailActivity receives it in the
 * key_network_info extra (JSON). Every field defaults to "", so a key missing from the JSON
 * shows as an empty row.
 */
data class NetworkInfo(
    val url: String = "",
    val method: String = "",
    val status: String = "",
    val startTime: String = "",
    val requestHeader: String = "",
    val requestPayload: String = "",
    val responseHeader: String = "",
    val response: String = ""
)
