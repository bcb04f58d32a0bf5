/*
 * Names why a load failed. Each subclass carries only the mutable message, and toString prints the
 * subclass name with it.
 */
package com.ixmeto.offlinemodule.internal.data.loader

/**
 * 离线包加载失败原因
 */
sealed class FailedReason {
    var message: String = ""

    /** 加载失败（网络、下载、校验、解压等） */
    class LoadFailed : FailedReason()

    /** 离线包尚未在平台注册 */
    class NotRegistered : FailedReason()

    /** 平台未配置该离线包（已不可用） */
    class Unavailable : FailedReason()

    override fun toString(): String = "${javaClass.simpleName}(message=$message)"
}
