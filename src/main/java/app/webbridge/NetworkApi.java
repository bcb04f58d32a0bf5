/*
 * Exposes network operations to the embedded web page: downloading, uploading, generic GET/POST
 * requests, and reporting the device IP address and connection type. Each entry point reads its
 * arguments from the page's JSON and answers a missing required value at once with a code -1
 * failure. Otherwise it hands the work to HttpHelper together with a callback object. Those
 * callbacks (GetCallback, PostCallback, UploadCallback, FileDownloadListener) parse or check the
 * reply and report a BaseResult back through the page's ResultCallback. Download and upload do
 * their setup inside AppUtils.run and share a progress dialog with their callback, which closes it
 * when the transfer ends.
 */
package app.webbridge;

import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import f.j.e.dialog.ProgressDialog;
import app.plugin.BasePlugin;
import app.common.HttpHelper;
import app.common.JsonUtils;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络组件，处理 HTTP 请求 和 NetWork相关
 *
 */
public final class NetworkApi extends BasePlugin {

    /**
     * 下载文件接口
     * 入参：
     * fileUrl  文件URL
     *
     * @param params 传递到 h5的data
     * @param callBack 回调给h5的参数  BaseResult
     */
    @android.webkit.JavascriptInterface
    public final void downloadFile(@NotNull JsonObject params, final @NotNull ResultCallback<BaseResult<Object>> callBack) {
        // A missing fileUrl key gives null. A present value that is not a JSON primitive makes
        // getAsString throw instead of reaching the failure reply below.
        final String fileUrl = params.get("fileUrl") != null ? params.get("fileUrl").getAsString() : null;
        if (fileUrl == null || fileUrl.length() == 0) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，url 为空"));
            return;
        }
        // The dialog is created and the download is started inside this block. The listener
        // receives the dialog so that it can update and dismiss it.
        AppUtils.run(new Function0 (){
            @Override
            public Object invoke() {
                ProgressDialog loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.show();

                // Files are saved under the app-specific external files directory. When that
                // storage is unavailable the call returns null, and an empty directory string is
                // passed on instead.
                File externalFilesDir = getActivity().getExternalFilesDir("");
                String absolutePath = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null;
                HttpHelper.downloadFile(getActivity(), fileUrl, absolutePath != null ? absolutePath : "",
                        new FileDownloadListener(callBack, loadingDialog));

                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 获取 IP 地址
     *
     * @param params 传递到h5的data
     * @param callBack 回调给h5的参数  BaseResult
     */
    @android.webkit.JavascriptInterface
    public final void getNetworkIPAddress(@NotNull JsonObject params, final @NotNull ResultCallback<BaseResult<Object>> callBack) {
        Map<Object, Object> resultMap = new HashMap<>();
        // true asks for an IPv4 address. If the lookup ever yields null, the check below throws
        // instead of replying to the page.
        String ipAddress = NetworkUtils.getIPAddress(true);
        Intrinsics.checkNotNullExpressionValue(ipAddress, "getIPAddress(true)");
        resultMap.put("ip", ipAddress);
        callBack.onResult(new BaseResult<>(resultMap, "success", 0, "成功"));
    }

    /**
     * 获取网络连接的类型
     *
     * @param params 传递到h5的data
     * @param callBack 回调给h5的参数  BaseResult
     */
    @android.webkit.JavascriptInterface
    public final void getNetworkType(@NotNull JsonObject params, final @NotNull ResultCallback<BaseResult<Object>> callBack) {
        String type;
        // Collapses the detailed network type into four labels, e.g. NETWORK_4G becomes
        // "cellular". Any value not listed here becomes "unknown".
        switch (NetworkUtils.getNetworkType()) {
            case NETWORK_WIFI:
                type = "wifi";
                break;
            case NETWORK_2G:
            case NETWORK_3G:
            case NETWORK_4G:
            case NETWORK_5G:
                type = "cellular";
                break;
            case NETWORK_NO:
                type = "none";
                break;
            default:
                type = "unknown";
                break;
        }

        Map<Object, Object> resultMap = new HashMap<>();
        resultMap.put("type", type);
        callBack.onResult(new BaseResult(resultMap, "success", 0, "成功"));

    }

    /**
     * 网络请求接口
     * 入参：
     * method 请求方法
     * headers Map 类型
     * params JSONObject
     * timeout Int类型
     * url
     *
     * @param params 传递到h5的data
     * @param callBack 回调给h5的参数  BaseResult
     */
    @android.webkit.JavascriptInterface
    public final void request(@NotNull JsonObject params, final @NotNull ResultCallback<BaseResult<Object>> callBack) throws JSONException {
        String url;
        String method;

        url = params.get("url") != null ? params.get("url").getAsString() : null;
        method = params.get("method") != null ? params.get("method").getAsString() : null;
        JsonObject headersJson = params.get("headers") != null ? params.get("headers").getAsJsonObject() : null;
        JsonObject paramsJson = params.get("params") != null ? params.get("params").getAsJsonObject() : null;
        // Optional inputs: method falls back to POST, and timeout falls back to 30 and is passed
        // unchanged to HttpHelper. headers and params must be JSON objects when present, otherwise
        // getAsJsonObject throws.
        int timeout = params.get("timeout") != null ? params.get("timeout").getAsInt() : 30;

        if (method == null) {
            method = "POST";
        } // 例如 GET 或 POST
        if (url == null || url.length() == 0) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，url 为空"));
            return;
        }

        // When headers is absent, String.valueOf gives the text "null". A null parse result is
        // then replaced by an empty map, so HttpHelper always receives a non-null header map.
        String headersText = String.valueOf(headersJson);
        // StringMapToken supplies the generic Map<String, String> type, which erasure would
        // otherwise hide from the parser.
        final Type type = (new StringMapToken()).getType();
        final Map<String, String> parsedHeaders =
                JsonUtils.INSTANCE.fromJson(headersText, type);

        // Headers为空时：重置为空Map
        final Map<String, String> headers = parsedHeaders == null ? MapsKt.<String, String>emptyMap() : parsedHeaders;

        JSONObject body;
        // Without "params" the request carries no data.
        if("GET".equalsIgnoreCase(method)){
            // The Gson object is copied into an org.json JSONObject through its JSON text, because
            // that is the type HttpHelper.request takes. The JSONObject constructor can throw
            // JSONException, which this method declares.
            body = paramsJson == null ? new JSONObject() : new JSONObject(String.valueOf(paramsJson));
            HttpHelper.request("GET", headers, body, url, timeout, new GetCallback(callBack));
        } else {
            body = paramsJson == null ? new JSONObject() : new JSONObject(String.valueOf(paramsJson));
            HttpHelper.request("POST", headers, body, url, timeout, new PostCallback(callBack));
        }

    }

    @JavascriptInterface
    public final void uploadFile(@NotNull JsonObject params, final ResultCallback<BaseResult<Object>> callBack) {
        String url;
        String fileName;
        String filePath;
        String fileKey;
        JsonObject paramsJson;
        JsonObject headersJson;
        boolean needLoading;

        url = params.get("url") != null ? params.get("url").getAsString() : null;
        headersJson = params.get("headers") != null ? params.get("headers").getAsJsonObject() : null;
        paramsJson = params.get("params") != null ? params.get("params").getAsJsonObject() : null;
        fileName = params.get("fileName") != null ? params.get("fileName").getAsString() : null;
        filePath = params.get("filePath") != null ? params.get("filePath").getAsString() : null;
        fileKey = params.get("fileKey") != null ? params.get("fileKey").getAsString() : null;
        // needLoading defaults to true, so a progress dialog is shown unless the page passes
        // false.
        needLoading = params.get("needLoading") != null ? params.get("needLoading").getAsBoolean() : true;

        // Required values are checked in the order url, fileKey, filePath, fileName, and only the
        // first missing one is reported.
        if (url == null || url.length() == 0) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，url 为空"));
            return;
        }
        if (fileKey == null || fileKey.length() == 0) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，fileKey 为空"));
            return;
        }
        if (filePath == null || filePath.length() == 0) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，filePath 为空"));
            return;
        }
        if (fileName == null || fileName.length() == 0) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，fileName 为空"));
            return;
        }

        // Existence is checked here, before UploadTask shows any dialog, so a bad path fails
        // without touching the UI.
        final File file = new File(filePath);
        if (!file.exists()) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "文件不存在"));
            return;
        }

        // Everything after validation, including the dialog and the multipart body, is handled by
        // UploadTask when AppUtils.run invokes it.
        AppUtils.run(new UploadTask(needLoading, this, headersJson, fileKey, fileName, filePath, paramsJson, url, callBack));
    }


    /**
     * 获取插件名称
     */
    @Override
    public String getPluginName() {
        return "XSNetworkApi";
    }


    /**
     * Turns the reply to a GET request into a page result. The class is not static, so each
     * instance also keeps a reference to the NetworkApi that created it.
     */
    public final class GetCallback implements Callback {
        public final ResultCallback<BaseResult<Object>> callBack;

        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(e, "e");
            // Transport errors such as timeouts or refused connections arrive here. The
            // exception's toString is appended to the message.
            String message = "请求失败：" + e;
            this.callBack.onResult(new BaseResult<>(null, "fail", -1, message));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            // Any response that arrives, whatever its HTTP status, is reported as success with the
            // parsed body. string() reads the whole body and closes it, and a missing body is
            // treated as empty text.
            String data = null;
            ResponseBody body = response.body();
            if (body != null) {
                data = body.string();
            }
            if (data == null) {
                data = "";
            }

            // Using Object as the target leaves the parsed shape open, so JSON objects, arrays and
            // plain values all pass through to the page.
            final Type type = (new GetResultToken()).getType();
            final Object result = JsonUtils.INSTANCE.fromJson(data, type);
            this.callBack.onResult((new BaseResult(result, "success", 0, "成功")));
        }

        public final class GetResultToken extends TypeToken<Object> {}

        public GetCallback(ResultCallback<BaseResult<Object>> callBack) {
            this.callBack = callBack;
        }

    }

    /**
     * Same handling as GetCallback, used for every request whose method is not GET.
     */
    public final class PostCallback implements Callback {
        public final ResultCallback<BaseResult<Object>> callBack;

        public PostCallback(ResultCallback<BaseResult<Object>> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(e, "e");
            String message = "请求失败：" + e;
            this.callBack.onResult(new BaseResult<>(null, "fail", -1, message));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            String data = null;
            ResponseBody body = response.body();
            if (body != null) {
                data = body.string();
            }
            if (data == null) {
                data = "";
            }

            final Type type = (new PostResultToken()).getType();
            final Object result = JsonUtils.INSTANCE.fromJson(data, type);
            this.callBack.onResult((new BaseResult(result, "success", 0, "成功")));
        }

        public final class PostResultToken extends TypeToken<Object> {}

    }

    /**
     * Performs the upload when AppUtils.run invokes it. It optionally shows a dialog, builds the
     * multipart form and starts the request, passing along the dialog reference it shares with
     * UploadCallback.
     */
    public final class UploadTask extends Lambda implements Function0 {
        public final boolean needLoading;
        public final NetworkApi plugin;
        public final JsonObject headers;
        public final String fileKey;
        public final String fileName;
        public final String filePath;
        public final JsonObject params;
        public final String url;
        public final ResultCallback<BaseResult<Object>> callBack;

        @Override
        public Object invoke() {
            ProgressDialog loadingDialog;
            // The ref is created even when no dialog is shown. Its element then stays null, which
            // is how UploadCallback knows there is nothing to dismiss.
            ObjectRef<ProgressDialog> dialogRef = new ObjectRef<>();

            if (needLoading) {
                loadingDialog = new ProgressDialog(plugin.getActivity());
                dialogRef.element = loadingDialog;
                loadingDialog.show();
            }

            // This reads the JsonObject field. The local map named headers is declared only
            // further down and shadows the field from that point on.
            String headersText = String.valueOf(headers);

            final Type type = (new MapTypeToken()).getType();
            final Map<String, String> parsedHeaders =
                    JsonUtils.INSTANCE.fromJson(headersText, type);

            // Headers为空时：重置为空Map
            final Map<String, String> headers = parsedHeaders == null ? MapsKt.<String, String>emptyMap() : parsedHeaders;

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();

            // FORM gives multipart/form-data. The file part is added first, named by fileKey with
            // fileName as its filename, and each extra param follows as a text field.
            bodyBuilder.setType(MultipartBody.FORM);
            /**
             * *追加参数
             */

            bodyBuilder.addPart(MultipartBody.Part.createFormData(fileKey, fileName,
                    RequestBody.create(HttpHelper.MEDIA_TYPE_FORM, new File(filePath))));
            if (params != null) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    {
                        // Primitive values are sent as their plain text, e.g. 5 becomes "5" and
                        // true becomes "true". A JSON null is not a primitive, so it is sent as
                        // the text "null".
                        final String key = entry.getKey() != null ? entry.getKey() : "";
                        // Nested objects and arrays are sent as their JSON text.
                        final String value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString();
                        bodyBuilder.addFormDataPart(key, value);
                    }
                }
            }

            /**
             * *发送请求
             */
            HttpHelper.uploadFile(plugin.getActivity(), url, headers, bodyBuilder.build(),
                    new UploadCallback(this.callBack, dialogRef));

            return Unit.INSTANCE;
        }

        public UploadTask(boolean needLoading, NetworkApi plugin, JsonObject headers, String fileKey, String fileName, String filePath, JsonObject params, String url, ResultCallback<BaseResult<Object>> callBack) {
            // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments.
            super(0);
            this.needLoading = needLoading;
            this.plugin = plugin;
            this.headers = headers;
            this.fileKey = fileKey;
            this.fileName = fileName;
            this.filePath = filePath;
            this.params = params;
            this.url = url;
            this.callBack = callBack;
        }

    }

    /**
     * Same Map<String, String> type as MapTypeToken. request uses this one and UploadTask uses the
     * other.
     */
    public final class StringMapToken extends TypeToken<Map<String, ? extends String>> {

    }
}
