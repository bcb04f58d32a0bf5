/*
 * Exposes image and video functions to web pages through @JavascriptInterface methods of the
 * plugin named XSImageApi. Each entry point first asks for storage permission, and the camera also
 * asks for camera permission. It then either answers the ResultCallback at once with a "fail"
 * BaseResult of code -1, or hands the work to HttpHelper, the picture selector or a callback
 * object that answers later. Picked and captured media become ImageResult values through
 * prepareImage. Files written for sharing are kept in tempFiles and removed in onReady.
 */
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
import app.util.AppUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixmeto.image.entity.ImageResult
import com.ixmeto.library.entity.BaseResult
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.camera.CustomCameraType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureSelectorUIStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageApi : BasePlugin() {
    override fun getPluginName(): String
        = "XSImageApi"

    @JvmField
    val mediaType = "image"
    private val defaultMediaType = "image"

    @JvmField
    val tempFiles = arrayListOf<File>()

    /**
     * Deletes each file in tempFiles and asks the media scanner to rescan its path, so the gallery
     * drops entries for images that are gone.
     */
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
        // Base64 is tested with isNullOrBlank but the URL with isNullOrEmpty. So imageBase64 = "
        // " with imageUrl = "" fails here, while imageUrl = " " goes on to the download path.
        if (imageBase64.isNullOrBlank() && imageUrl.isNullOrEmpty()) {
            callback.onResult(BaseResult(null, "fail", -1, "调用失败，imageBase64 和 imageUrl 均为空"))
            return
        }
        ExternalStorageWritePermission().requestPermission(activity, false) {
            if (!it) {
                // A denied request answers -1 before any progress dialog is created.
                callback.onResult(BaseResult(null, "fail", -1, "权限获取失败"))
                return@requestPermission
            }
            val download = ProgressDialog(activity)
            download.show()
            // Saving runs on the IO dispatcher in SaveImageCoroutine, which dismisses the dialog
            // and answers the callback: success only when the image was stored.
            if (imageBase64.isNullOrBlank()) {
                // Base64 wins when both are given. orEmpty only satisfies the type, because the
                // check above guarantees a non-empty URL in this branch.
                HttpHelper.saveImage(this, imageUrl.orEmpty(), download, callback)
            } else {
                HttpHelper.saveBase64Image(this, imageBase64, download, callback)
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
            callback.onResult(BaseResult(null, "fail", -1, "调用失败，参数 imageList 不能为空"))
            return
        }
        // Only 1 to 9 images are accepted. For example, 10 URLs are rejected here before any
        // permission prompt.
        if (urlList.size() > 9) {
            callback.onResult(BaseResult(null, "fail", -1, "调用失败，参数 imageList 最多只能传 9 张图片"))
            return
        }
        // Replaces the process-wide VM policy with a fresh one that enables no checks, so no
        // VM-level StrictMode detection applies from here on.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // Each element is read as a string, and the order of the list is kept for the download.
        val urls = urlList.map { it.asString ?: "" }
        ExternalStorageWritePermission().requestPermission(activity, false) {
            if (it) {
                val download = ProgressDialog(activity)
                download.show()
                // ShareImageTask saves the http images on the IO dispatcher (images that fail to
                // load are dropped, and success is still reported), opens the share sheet and keeps
                // the files in tempFiles. 分享用的临时文件在 onReady 时删除
                HttpHelper.saveShareImage(this, urls, download, callback)
            } else {
                AppUtils.run(DebugToast(activity, "权限获取失败"))
            }
        }
    }

    /*从手机相册选择图片
    String isThumb 是否要缩略图（true/false）*/
    @JavascriptInterface
    fun mediaPicker(params: JsonObject, callback: ResultCallback<BaseResult<List<ImageResult>>>) {
        ExternalStorageWritePermission().requestPermission(activity, false) {
            if (it) {
                // Options are read only after permission is granted, and each missing key takes
                // the default on its line. For example, {} gives images only, compressed, no GIFs,
                // the camera entry shown, 1 to 9 picks, and videos of 0 to 120 seconds.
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
                // An unknown type string falls back to images.
                val realType = parseMediaType(type)
                val selector = PictureSelectionModel(PictureSelector.create(activity), realType)
                selector.imageEngine(GlideImageLoader.getInstance())
                selector.isWeChatStyle(true)
                val style = PictureSelectorUIStyle.ofDefaultStyle()
                selector.setPictureUIStyle(style)
                // The custom in-picker camera with BUTTON_STATE_BOTH can capture both photos and
                // videos.
                selector.isUseCustomCamera(true)
                selector.setButtonFeatures(CustomCameraType.BUTTON_STATE_BOTH)
                selector.apply {
                    isAndroidQTransform(true)
                    isCamera(isTakePhoto)
                    isGif(isSelectGif)
                    // The same isThumb flag also goes to PickCallback, so compression and the
                    // later result handling stay in step.
                    isCompress(isThumb)
                    maxSelectNum(maxCount)
                    minSelectNum(minCount)
                    // The picker stores 0 here in video-only mode.
                    maxVideoSelectNum(maxVideoCount)
                    minVideoSelectNum(minVideoCount)
                    videoMinSecond(minVideoDuration)
                    videoMaxSecond(maxVideoDuration)
                }
                // Nothing is shown until forResult starts the configured picker. PickCallback gets
                // the callback, the plugin and isThumb to build the answer. The return skips the
                // failure line below.
                selector.forResult(PictureConfig.CHOOSE_REQUEST, PickCallback(callback, this, isThumb))
                return@requestPermission
            }
            // Reached only when storage permission is denied.
            callback.onResult(BaseResult(null, "fail", -1, "权限获取失败"))
        }
    }

    // 0：全部，1：图片，2：视频
    fun parseMediaType(type: String): Int {
        // Strings like "gif" or "" fall back to TYPE_IMAGE, the same as the default type.
        return when (type) {
            "all" -> PictureConfig.TYPE_ALL
            "image" -> PictureConfig.TYPE_IMAGE
            "video" -> PictureConfig.TYPE_VIDEO
            else -> PictureConfig.TYPE_IMAGE
        }
    }

    /*调用摄像头拍摄照片
    String isThumb 是否要缩略图（true/false）*/
    @JavascriptInterface
    fun camera(params: JsonObject, callback: ResultCallback<BaseResult<ImageResult>>) {
        // Permissions are chained: if camera permission is denied, the request stops before
        // storage is asked. Otherwise PermissionCallback receives the params, the plugin and the
        // callback for the next step.
        CameraPermission().requestPermission(activity, false) {
            if (!it) {
                callback.onResult(BaseResult(null, "fail", -1, "权限获取失败"))
                return@requestPermission
            }
            ExternalStorageWritePermission().requestPermission(
                activity, false, PermissionCallback(params, this, callback)
            )
        }
    }

    /**
     * Downloads videoUrl into app-owned storage after storage permission is granted.
     * VideoSaveCallback receives the callback, the progress dialog and the plugin.
     */
    @JavascriptInterface
    fun saveVideo(params: JsonObject, callback: ResultCallback<BaseResult<Unit?>>) {
        ExternalStorageWritePermission().requestPermission(activity, false) {
            if (!it) {
                callback.onResult(BaseResult(null, "fail", -1, "权限获取失败"))
                return@requestPermission
            }
            // The URL is read only after permission is granted, so a call without videoUrl still
            // shows the permission prompt first.
            val videoUrl = params.get("videoUrl")?.asString
            if (videoUrl.isNullOrEmpty()) {
                callback.onResult(BaseResult(null, "fail", -1, "调用失败，videoUrl 为空"))
                return@requestPermission
            }
            val download = ProgressDialog(activity)
            download.show()
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // internal filesDir is used instead.
            val videoDir = activity.getExternalFilesDir("Movies")
            val mediaPath = if (videoDir != null) {
                // .nomedia 使该目录不被媒体库扫描
                val noMedia = File(videoDir.absolutePath, ".nomedia")
                if (!noMedia.exists()) {
                    // If the .nomedia file can't be created, the error is only logged and the
                    // download still goes ahead.
                    try {
                        noMedia.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                videoDir.absolutePath
            } else {
                activity.filesDir.absolutePath
            }
            HttpHelper.downloadFile(activity, videoUrl, mediaPath, VideoSaveCallback(callback, download, this))
        }
    }

    /**
     * 需要缩略图时：视频生成缩略图，图片使用压缩路径
     */
    suspend fun prepareImage(copyFile: Boolean, item: LocalMedia): ImageResult {
        val isVideo = PictureMimeType.isHasVideo(item.mimeType)
        // Without copyFile no file is written. Images use realPath as their thumbnail, and videos
        // get an empty thumbnail path.
        if (!copyFile) {
            return ImageResult(item.fileName, item.mimeType, item.realPath, if (isVideo) "" else item.realPath)
        }
        val thumbPath = if (isVideo) {
            // Decoding a video frame and writing the JPEG run on the IO dispatcher, off the
            // caller's thread.
            withContext(Dispatchers.IO) {
                // createVideoThumbnail returns null when no frame can be extracted, and the
                // thumbnail path is then "".
                val bitmap = ThumbnailUtils.createVideoThumbnail(item.realPath, MediaStore.Images.Thumbnails.MINI_KIND)
                if (bitmap == null) {
                    ""
                } else {
                    // The thumbnail goes into cacheDir, named after the current time in
                    // milliseconds. It is written as a quality-100 JPEG, and use closes the stream
                    // even if compress throws.
                    val thumbFile = File(activity.cacheDir, "${System.currentTimeMillis()}.jpg")
                    FileOutputStream(thumbFile).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    }
                    thumbFile.absolutePath
                }
            }
        } else {
            // Images use the compressPath that the picker filled in when compression was on.
            item.compressPath
        }
        return ImageResult(item.fileName, item.mimeType, item.realPath, thumbPath)
    }
}
