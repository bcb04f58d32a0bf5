/*
 * Generic reply holding an optional payload, a result word, a numeric code and a message; okEmpty
 * builds the success reply that carries no data.
 */
package com.ixmeto.library.entity

/**
 * The answer a bridge API hands to the page, serialised by Gson: code 0 and result "success", or
 * -1 and "fail" with the reason in msg.
 */
class BaseResult<T>(val data: T?, val result: String, val code: Int, val msg: String) {
    companion object {
        @JvmStatic
        fun okEmpty(): BaseResult<Any> = BaseResult(null, "success", 0, "成功")
    }
}
