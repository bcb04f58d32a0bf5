/*
 * Wraps one OkHttp client that the static initializer builds when the class loads, and uses it for
 * JSON POSTs, GETs whose JSON becomes query parameters, multipart uploads and file downloads.
 * request() derives a copy of that client with its own connect timeout, while the other calls use
 * it as it is. Every network call is enqueued, so results arrive on OkHttp's callback threads and
 * not the caller's. The image helpers only start coroutines on an ImageApi's IO scope.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.callback.ResultCallback;
import app.image.ImageApi;
import app.image.SaveImageCoroutine;
import app.image.ShareImageTask;
import com.ixmeto.library.entity.BaseResult;
import f.j.e.dialog.ProgressDialog;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.util.AppUtils;

public class HttpHelper {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_FORM = MediaType.get("multipart/form-data");
    /**
     * Set by the static initializer; request() throws NullPointerException while it is null, and
     * the other methods call it directly.
     */
    public static OkHttpClient client;

    /**
     * downloadFile calls it from OkHttp's callback thread: onProgress zero or more times,
     * onSuccess once the whole body is written, and onFailed on any error, including one thrown by
     * onSuccess itself, because onSuccess runs inside the same try block.
     */
    public interface DownloadListener {
        void onFailed();

        void onProgress(int percent);

        void onSuccess(String path) throws FileNotFoundException;
    }

    /**
     * Reads the image at url (http(s) or file) off the main thread and stores it in the pictures
     * collection; SaveImageCoroutine dismisses dialog and answers callback.
     */
    public static void saveImage(ImageApi api, String url, ProgressDialog dialog, ResultCallback<BaseResult<Unit>> callback) {
        BuildersKt.launch(api.getIoScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveImageCoroutine(url, null, dialog, callback, api, null));
    }

    /**
     * Decodes the base64 image off the main thread and stores it in the pictures collection;
     * SaveImageCoroutine dismisses dialog and answers callback.
     */
    public static void saveBase64Image(ImageApi api, String base64, ProgressDialog dialog, ResultCallback<BaseResult<Unit>> callback) {
        BuildersKt.launch(api.getIoScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveImageCoroutine(null, base64, dialog, callback, api, null));
    }

    /**
     * Saves the http images of urls (other entries are taken as local files) off the main thread,
     * then ShareImageTask dismisses dialog, opens the share sheet with the files, keeps them in the
     * api's tempFiles and answers callback.
     */
    public static void saveShareImage(ImageApi api, List<String> urls, ProgressDialog dialog, ResultCallback<BaseResult<Unit>> callback) {
        BuildersKt.launch(api.getIoScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShareImageTask(urls, api, dialog, callback, null));
    }

    static {
        // Each read or write on a connection may wait up to 180 seconds, and the 5-second ping
        // interval sends pings on HTTP/2 and web socket connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 30 second timeout
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.pingInterval(5L, unit);
        builder.readTimeout(180L, unit);
        builder.writeTimeout(180L, unit);
        client = builder.build();
    }

    /**
     * Saves the body fetched from url into folder dir, under a name chosen before the request is
     * sent.
     */
    public static void downloadFile(Context context, final String url, String dir, final DownloadListener downloadListener) {
        String dirPath;
        String extension;
        try {
            // When mkdirs returns false, as it does for a folder that already exists,
            // createNewFile is tried; only an IOException from it reaches the catch, which shows a
            // debug toast and returns before any request is made.
            File file = new File(dir);
            if (!file.mkdirs()) {
                file.createNewFile();
            }
            dirPath = file.getAbsolutePath();
            // extension stays null unless the URL path yields one below; null or empty sends the
            // name to the fallback.
            extension = null;
        } catch (IOException e) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter("创建pdf文件失败", "msg");
            AppUtils.run(new DebugToast(context, "创建pdf文件失败"));
            e.printStackTrace();
            return;
        }
        try {
            // An unparsable url throws here; the catch only logs it, so the name falls back to the
            // url's last segment.
            String path = new URL(url).getPath();
            // A last segment without a dot ("/files/plain") has no extension: the fallback names it.
            if (path.lastIndexOf(".") > path.lastIndexOf("/")) {
                // A path of /docs/report.pdf gives pdf; getPath leaves out the query string, so a
                // trailing ?v=2 does not change the extension.
                extension = path.substring(path.lastIndexOf(".") + 1);
            }
        } catch (Exception unused) {
            AppLogger.error("获取文件拓展名失败，url = " + url);
        }
        String fileName;
        if (!TextUtils.isEmpty(extension)) {
            // The name is the current time in nanoseconds plus the extension, e.g. "1234.pdf".
            fileName = System.nanoTime() + "." + extension;
        } else {
            // The fallback takes everything after the last slash of the full url, query string
            // included: a url ending in /files/plain?v=2 gives plain?v=2.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        final File target = new File(dirPath, fileName);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Call newCall = client.newCall(builder.build());
        newCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (body == null) {
                    downloadListener.onFailed();
                    return;
                }
                byte[] buffer = new byte[2048];
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;
                try {
                    // The stream is opened before the status check, so the finally block also
                    // closes it when an error status is thrown.
                    inputStream = body.source().inputStream();
                    // An error status such as 404 saves nothing and fails.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long contentLength = body.contentLength();
                    fileOutputStream = new FileOutputStream(target);
                    long received = 0;
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        received += read;
                        // Percentage of contentLength received so far, e.g. 1024 of 4096 bytes
                        // gives 25; without a known length no progress is reported.
                        if (contentLength > 0) {
                            downloadListener.onProgress((int) (received * 1.0f / contentLength * 100.0f));
                        }
                    }
                    // onSuccess receives the same file as target, and only after the last chunk
                    // has been written and flushed.
                    fileOutputStream.flush();
                    downloadListener.onSuccess(dirPath + File.separator + fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.onFailed();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                downloadListener.onFailed();
            }
        });
    }

    /**
     * Uses the shared client; a non-2xx status still reaches callback through onResponse, not
     * onFailure.
     */
    public static void postJson(Map<String, String> headers, JSONObject json, String url, Callback callback) {
        postJson(client, headers, json, url, callback);
    }

    /**
     * Takes the client as a parameter so request() can pass its derived client. Headers.of throws
     * on the caller's thread for a header name or value it cannot accept, before anything is
     * enqueued.
     */
    static void postJson(OkHttpClient httpClient, Map<String, String> headers, JSONObject json, String url, Callback callback) {
        AppLogger.info("post请求，url = " + url);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.headers(Headers.of(headers));
        builder.method("POST", body);
        httpClient.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Any method other than "GET", not only "POST", is sent as a JSON POST; GET sends json as
     * query parameters built by JsonUtils.toMap.
     */
    public static void request(String method, Map<String, String> headers, JSONObject json, String url, int timeoutSeconds, Callback callback) {
        if (client == null) {
            throw new NullPointerException();
        }
        // newBuilder keeps the shared client's pool, dispatcher and 180-second read and write
        // limits; only the connect timeout changes.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // The request's own timeout applies to this call, GET or POST.
        OkHttpClient requestClient = clientBuilder.build();
        if ("GET".equals(method)) {
            AppLogger.info("get请求，url = " + url + ", header = " + headers.toString() + ", data = " + json.toString());
            Map<String, String> params = JsonUtils.toMap(json);
            HttpUrl httpUrl = null;
            try {
                httpUrl = HttpUrl.get(url);
            } catch (IllegalArgumentException unused) {
                // an unusable url is reported below
            }
            // An unparsable url logs an error and returns without calling callback.
            if (httpUrl == null) {
                AppLogger.error("url is illegal!!!");
                return;
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (String name : params.keySet()) {
                // Parameters are added after any already in url: a url ending in ?a=1 with a field
                // b of 2 ends in ?a=1&b=2.
                urlBuilder.addQueryParameter(name, params.get(name));
            }
            HttpUrl getUrl = urlBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(getUrl);
            builder.headers(Headers.of(headers));
            // OkHttp rejects a request body for GET, so null is passed.
            builder.method("GET", null);
            Request getRequest = builder.build();
            requestClient.newCall(getRequest).enqueue(callback);
            return;
        }
        postJson(requestClient, headers, json, url, callback);
    }

    public static void uploadFile(Context context, String url, Map<String, String> headers, RequestBody requestBody, Callback callback) {
        AppLogger.info("upload url = " + url);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.headers(Headers.of(headers));
            builder.method("POST", requestBody);
            client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            AppLogger.error("上传照片失败，e.message = " + e.getMessage() + ", e = " + e);
            e.printStackTrace();
            callback.onFailure(null, new IOException(e.getMessage()));
            String toastText = "请求失败：" + e.getMessage();
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(toastText, "msg");
            AppUtils.run(new DebugToast(context, toastText));
        }
    }
}
