/*
 * Adapts a media picker's result listener to a ResultCallback. A cancel or an empty selection
 * reports a fail result with code -1. A selection is converted item by item through
 * ImageApi.prepareImage on the IO context, and the list is then delivered as one success result
 * with code 0 from a coroutine launched in ImageApi's main scope.
 */
package app.image

import app.callback.ResultCallback
import com.ixmeto.image.entity.ImageResult
import com.ixmeto.library.entity.BaseResult
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickCallback(
    private val callback: ResultCallback<BaseResult<List<ImageResult>>>, private val imageApi: ImageApi,
    private val multiple: Boolean
) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        "用户取消".also {
            callback.onResult(BaseResult<List<ImageResult>>(null, "fail", -1, it))
        }
    }

    override fun onResult(result: MutableList<LocalMedia>?) {
        if (result.isNullOrEmpty()) {
            "图片获取失败".also {
                callback.onResult(BaseResult<List<ImageResult>>(null, "fail", -1, it))
            }
            return
        }

        imageApi.mainScope.launch {
            // 在IO上下文中逐个处理所选图片
            val urls: List<ImageResult> = withContext(imageApi.ioScope.coroutineContext) {
                result.map {
                    // Items for which prepareImage returns null are dropped, so the success list
                    // can be shorter than the selection, or even empty.
                    imageApi.prepareImage(multiple, it)
                }.filterNotNull()
            }

            callback.onResult(BaseResult(urls, "success", 0, "成功"))
        }
    }
}
