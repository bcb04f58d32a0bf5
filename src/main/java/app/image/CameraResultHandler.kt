package app.image

import app.callback.ResultCallback
import com.ixmeto.image.entity.ImageResult
import com.ixmeto.library.entity.BaseResult
import f.g.a.a.s1.m_2
import kotlinx.coroutines.launch

class CameraResultHandler(
    private val callback: ResultCallback<BaseResult<ImageResult>>,
    private val api: ImageApi,
    private val copyFile: Boolean
) : m_2<f.g.a.a.o1.a> {
    // 用户取消拍摄
    override fun a() {
        // Cancellation is reported as a failure with code -1, the same code as an empty result, so
        // callers can tell them apart only by the message.
        callback.callback(BaseResult(null, "fail", -1, "用户取消"))
    }

    // 拍摄结果
    override fun a(result: MutableList<f.g.a.a.o1.a>?) {
        // A null or empty list is reported as a failure and nothing is launched.
        if (result.isNullOrEmpty()) {
            callback.callback(BaseResult(null, "fail", -1, "图片获取失败"))
            return
        }
        // Only the first item is used; any further items are ignored.
        val first = result.first()
        // prepareImage is a suspend function, so it runs in the plugin's scope and the callback
        // fires once it finishes.
        api.scope.launch {
            callback.callback(BaseResult(api.prepareImage(copyFile, first), "success", 0, "成功"))
        }
    }
}
