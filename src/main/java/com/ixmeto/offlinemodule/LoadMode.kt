package com.ixmeto.offlinemodule

/**
 * 离线包加载方式
 */
enum class LoadMode {
    /** 优先使用本地已安装的包，后台下载新包，下次加载时生效 */
    LOCAL_FIRST,

    /** 优先请求平台获取最新包信息，必要时下载并使用最新包 */
    REMOTE_FIRST
}
