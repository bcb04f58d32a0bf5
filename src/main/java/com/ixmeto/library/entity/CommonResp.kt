package com.ixmeto.library.entity

import com.google.gson.JsonObject

/**
 * A JSON reply of the log token and upload servers, read by Gson: a code (1001 when a token was
 * issued), a success flag, a message and the data object (access_token or cdnPath).
 */
data class CommonResp(
    val code: Int = 0,
    val success: Boolean = false,
    val msg: String? = null,
    val data: JsonObject? = null,
)
