/*
 * Turns the camera picker's outcome into one BaseResult for the callback. Cancel, or a null or
 * empty list, answers "fail" with code -1. Otherwise only the first item is prepared by
 * ImageApi.prepareImage and returned with code 0.
 */
package app.image

import app.callback.ResultCallback
import com.ixmeto.image.entity.ImageResult
import com.ixmeto.library.entity.BaseResult
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.coroutines.launch

class CameraResultHandler(
    private val callback: ResultCallback<BaseResult<ImageResult>>,
    private val api: ImageApi,
    private val copyFile: Boolean
) : OnResultCallbackListener<LocalMedia> {
    // 用户取消拍摄
    override fun onCancel() {
        callback.onResult(BaseResult(null, "fail", -1, "用户取消"))
    }

    // 拍摄结果
    override fun onResult(result: MutableList<LocalMedia>?) {
        if (result.isNullOrEmpty()) {
            callback.onResult(BaseResult(null, "fail", -1, "图片获取失败"))
            return
        }
        val first = result.first()
        // prepareImage suspends, so this runs in the plugin's scope and the callback is answered
        // later.
        api.scope.launch {
            callback.onResult(BaseResult(api.prepareImage(copyFile, first), "success", 0, "成功"))
        }
    }
}
