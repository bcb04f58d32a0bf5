package app.image

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import app.callback.ResultCallback
import f.j.e.dialog.ProgressDialog
import app.imageloader.GlideImageLoader
import app.plugin.BasePlugin
import app.plugin.PluginHost
import app.common.DebugToast
import app.common.HttpHelper
import app.permission.impl.CameraPermission
import app.permission.impl.ExternalStorageWritePermission
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixmeto.image.entity.ImageResult
import com.ixmeto.library.entity.BaseResult
import f.d.a.b.c.n.c_2
import f.g.a.a.m0
import f.g.a.a.n0
import f.g.a.a.p1.b
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageApi : BasePlugin() {
    override val pluginName: String
        get() = "XSImageApi"

    private val mediaType = "image"
    private val defaultMediaType = "image"

    private val tempFiles = arrayListOf<File>()

    override fun onReady(api: PluginHost) {
        if (tempFiles.isNotEmpty()) {
            for (file in tempFiles) {
                file.delete()
                MediaScannerConnection.scanFile(
                    activity, arrayOf(file.absolutePath),
                    arrayOf("image/jpeg", "image/png", "image/jpg"), null
                )
            }
        }
    }

    /**
     *  保存图片到本地 params 参数列表
    {
    "imageBase64": "string",  //base64位图片数据
    "imageUrl": "string"  //图片链接
    }
     */
    @JavascriptInterface
    fun saveImage(params: JsonObject, callback: ResultCallback<BaseResult<Unit?>>) {
        val imageBase64: String? = params.get("imageBase64")?.asString
        val imageUrl: String? = params.get("imageUrl")?.asString
        if (imageBase64.isNullOrBlank() && imageUrl.isNullOrEmpty()) {
            callback.callback(BaseResult(null, "fail", -1, "调用失败，imageBase64 和 imageUrl 均为空"))
            return
        }
        b.a(ExternalStorageWritePermission(), activity) {
            if (!it) {
                callback.callback(BaseResult(null, "fail", -1, "权限获取失败"))
                return@a
            }
            val download = ProgressDialog(activity)
            download.show()
            // Saving runs on the IO dispatcher. The dialog is dismissed and the callback fired
            // back on Main.
            CoroutineScope(Dispatchers.IO).launch {
                if (imageBase64.isNullOrBlank()) {
                    HttpHelper.saveImage(activity, imageUrl.orEmpty())
                } else {
                    HttpHelper.saveBase64Image(activity, imageBase64)
                }
                withContext(Dispatchers.Main) {
                    download.dismiss()
                    callback.callback(BaseResult(Unit, "success", 0, "成功"))
                }
            }
        }
    }

    /*调用系统分享面板 param参数列表
    {
    "imageList": [""]  //需要分享的图片列表 1~9张
    }*/
    @JavascriptInterface
    fun shareImage(params: JsonObject, callback: ResultCallback<BaseResult<Unit?>>) {
        // A missing imageList is treated as an empty array, so it fails the size check below.
        val urlList = params.get("imageList")?.asJsonArray ?: JsonArray()
        if (urlList.size() == 0) {
            callback.callback(BaseResult(null, "fail", -1, "调用失败，参数 imageList 不能为空"))
            return
        }
        // The list must hold between 1 and 9 images.
        if (urlList.size() > 9) {
            callback.callback(BaseResult(null, "fail", -1, "调用失败，参数 imageList 最多只能传 9 张图片"))
            return
        }
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val urls = urlList.map { it.asString ?: "" }
        b.a(ExternalStorageWritePermission(), activity) {
            if (it) {
                val download = ProgressDialog(activity)
                download.show()
                CoroutineScope(Dispatchers.IO).launch {
                    // Images that fail to save are dropped by mapNotNull. The share sheet may
                    // therefore get fewer files than requested, and success is still reported even
                    // if none were saved.
                    val shareList = urls.mapNotNull { url -> HttpHelper.saveShareImage(activity, url) }
                    // 分享用的临时文件在 onReady 时删除
                    tempFiles.addAll(shareList)
                    withContext(Dispatchers.Main) {
                        download.dismiss()
                        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                            type = "image/*"
                            putParcelableArrayListExtra(
                                Intent.EXTRA_STREAM,
                                ArrayList(shareList.map { file -> Uri.fromFile(file) })
                            )
                        }
                        activity.startActivity(Intent.createChooser(intent, null))
                        callback.callback(BaseResult(Unit, "success", 0, "成功"))
                    }
                }
            } else {
                b.b(DebugToast(activity, "权限获取失败"))
            }
        }
    }

    /*从手机相册选择图片
    String isThumb 是否要缩略图（true/false）*/
    @JavascriptInterface
    fun mediaPicker(params: JsonObject, callback: ResultCallback<BaseResult<List<ImageResult>?>>) {
        b.a(ExternalStorageWritePermission(), activity) {
            if (it) {
                // Every option has a default, so an empty params object opens the picker with up
                // to 9 images, camera entry on and GIFs off.
                val type = params.get("type")?.asString ?: defaultMediaType
                val isThumb = params.get("isThumb")?.asBoolean ?: true
                val isSelectGif = params.get("isSelectGif")?.asBoolean ?: false
                val isTakePhoto = params.get("isTakePhoto")?.asBoolean ?: true
                val maxCount = params.get("maxCount")?.asInt ?: 9
                val minCount = params.get("minCount")?.asInt ?: 1
                val maxVideoCount = params.get("maxVideoCount")?.asInt ?: 1
                val minVideoCount = params.get("minVideoCount")?.asInt ?: 1
                val minVideoDuration = params.get("minVideoDuration")?.asInt ?: 0
                val maxVideoDuration = params.get("maxVideoDuration")?.asInt ?: 120
                // Any unknown type string falls back to images, the same as "image".
                val realType = parseMediaType(type)
                val selector = m0(n0(activity), realType)
                selector.a(GlideImageLoader.instance)
                selector.a_4.V = true
                val style = f.g.a.a.w1.c_2.a()
                f.g.a.a.k1.a.t1 = style
                if (!selector.a_4.V) {
                    selector.a_4.V = style.c
                }
                selector.a(true)
                selector.a(259)
                selector.a_4.apply {
                    this.v = true
                    this.c0 = isTakePhoto
                    this.d0 = isSelectGif
                    this.Y = isThumb
                    this.y = maxCount
                    this.z = minCount
                    this.A = if (this.f_3 == 2) 0 else maxVideoCount
                    this.B = minVideoCount
                    // Durations arrive in seconds and are stored in milliseconds. For example, the
                    // default maximum of 120 becomes 120000.
                    this.F = minVideoDuration * 1000
                    this.E = maxVideoDuration * 1000
                }
                selector.a(PickCallback(callback, this, isThumb))
                return@a
            }
            callback.callback(BaseResult(null, "fail", -1, "权限获取失败"))
        }
    }

    // 0：全部，1：图片，2：视频
    private fun parseMediaType(type: String): Int {
        return when (type) {
            "all" -> 0
            "image" -> 1
            "video" -> 2
            else -> 1
        }
    }

    /*调用摄像头拍摄照片
    String isThumb 是否要缩略图（true/false）*/
    @JavascriptInterface
    fun camera(params: JsonObject, callback: ResultCallback<BaseResult<ImageResult>>) {
        b.a(CameraPermission(), activity) {
            if (!it) {
                callback.callback(BaseResult(null, "fail", -1, "权限获取失败"))
                return@a
            }
            // The storage request starts only after camera access is granted. Its outcome is
            // handled by PermissionCallback, not here.
            b.a(
                ExternalStorageWritePermission(),
                activity, permissionCallback = PermissionCallback(params, this, callback)
            )
        }
    }

    @JavascriptInterface
    fun saveVideo(params: JsonObject, callback: ResultCallback<BaseResult<Unit?>>) {
        b.a(ExternalStorageWritePermission(), activity) {
            if (!it) {
                callback.callback(BaseResult(null, "fail", -1, "权限获取失败"))
                return@a
            }
            val videoUrl = params.get("videoUrl")?.asString
            if (videoUrl.isNullOrEmpty()) {
                callback.callback(BaseResult(null, "fail", -1, "调用失败，videoUrl 为空"))
                return@a
            }
            val download = ProgressDialog(activity)
            download.show()
            // getExternalFilesDir returns null when shared storage is unavailable, and the video
            // then goes to internal filesDir.
            val videoDir = activity.getExternalFilesDir("Movies")
            val mediaPath = if (videoDir != null) {
                // .nomedia 使该目录不被媒体库扫描
                val noMedia = File(videoDir.absolutePath, ".nomedia")
                if (!noMedia.exists()) {
                    try {
                        // Failing to create .nomedia is only logged; the download still goes
                        // ahead.
                        noMedia.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                videoDir.absolutePath
            } else {
                activity.filesDir.absolutePath
            }
            // The progress dialog is handed to VideoSaveCallback instead of being dismissed here.
            HttpHelper.downloadFile(activity, videoUrl, mediaPath, VideoSaveCallback(callback, download, this))
        }
    }

    /**
     * 需要缩略图时：视频生成缩略图，图片使用压缩路径
     */
    internal suspend fun prepareImage(copyFile: Boolean, item: f.g.a.a.o1.a): ImageResult {
        val isVideo = c_2.j(item.a())
        // Without copying, no thumbnail file is made. An image reuses its own path as the
        // thumbnail, and a video gets an empty string.
        if (!copyFile) {
            return ImageResult(item.D, item.a(), item.h, if (isVideo) "" else item.h)
        }
        val thumPath = if (isVideo) {
            withContext(Dispatchers.IO) {
                val bitmap = ThumbnailUtils.createVideoThumbnail(item.h, MediaStore.Images.Thumbnails.MINI_KIND)
                // createVideoThumbnail returns null when no frame can be decoded, which yields an
                // empty thumbnail path rather than an error.
                if (bitmap == null) {
                    ""
                } else {
                    // The thumbnail is written to the app cache as a full-quality JPEG named by
                    // the current time in milliseconds.
                    val thumbFile = File(activity.cacheDir, "${System.currentTimeMillis()}.jpg")
                    FileOutputStream(thumbFile).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    }
                    thumbFile.absolutePath
                }
            }
        } else {
            item.j
        }
        return ImageResult(item.D, item.a(), item.h, thumPath)
    }
}
