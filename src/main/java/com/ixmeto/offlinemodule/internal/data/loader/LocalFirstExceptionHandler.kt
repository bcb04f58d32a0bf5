/*
 * Coroutine exception handler placed in the context of the local-first load job. Each throwable it
 * receives is logged under ModuleLoader.TAG. Unless it is a CancellationException, a new coroutine
 * in the loader's scope reports a LoadFailed reason whose message carries the exception's message,
 * so cancellations are only logged.
 */
package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class LocalFirstExceptionHandler(
    private val loader: ModuleLoader
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        log(ModuleLoader.TAG, "localFirstJob -> errorHandler: $exception")
        if (exception !is CancellationException) {
            loader.coroutineScope.launch {
                val failedReason = FailedReason.LoadFailed()
                failedReason.message = "加载异常: ${exception.message}"
                loader.notifyFailed(failedReason)
            }
        }
    }
}
