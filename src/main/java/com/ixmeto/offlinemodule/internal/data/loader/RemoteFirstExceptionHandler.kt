/*
 * Coroutine exception handler placed in the context of the remote-first load job, logging under
 * the "loadJob" label. Each throwable is logged. A CancellationException stops there; any other
 * exception makes a new coroutine in the loader's scope report LoadFailed carrying the exception's
 * message.
 */
package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class RemoteFirstExceptionHandler(
    private val loader: ModuleLoader
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        log(ModuleLoader.TAG, "loadJob -> errorHandler: $exception")
        if (exception !is CancellationException) {
            loader.coroutineScope.launch {
                val failedReason = FailedReason.LoadFailed()
                failedReason.message = "加载异常: ${exception.message}"
                loader.notifyFailed(failedReason)
            }
        }
    }
}
