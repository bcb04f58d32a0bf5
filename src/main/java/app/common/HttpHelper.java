package app.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import i.u.b.Intrinsics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import k.Call;
import k.Callback;
import k.Headers;
import k.HttpUrl;
import k.MediaType;
import k.OkHttpClient;
import k.RealCall;
import k.Request;
import k.RequestBody;
import k.Response;
import k.ResponseBody;

import org.json.JSONObject;

import util.AppUtils;

/**
 * Shared OkHttp client and request helpers; every request runs asynchronously and answers through
 * the given Callback or listener.
 */
public class HttpHelper {
    public static final MediaType JSON = MediaType.b("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_FORM = MediaType.b("multipart/form-data");
    public static OkHttpClient client;

    /**
     * onProgress receives a percentage, and onSuccess receives the full path of the saved file.
     */
    public interface DownloadListener {
        void onFailed();

        void onProgress(int i2);

        void onSuccess(String str) throws FileNotFoundException;
    }

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 30 second timeout
        builder.a(30L, TimeUnit.SECONDS);
        TimeUnit unit = TimeUnit.SECONDS;
        // Reads and writes may each stall up to 180 seconds before the call fails.
        builder.pingInterval(5L, unit);
        builder.readTimeout(180L, unit);
        builder.writeTimeout(180L, unit);
        client = new OkHttpClient(builder);
    }

    /**
     * Saves the body fetched from str into folder str2, under a name chosen before the request is
     * sent.
     */
    public static void downloadFile(Context context, final String str, String str2, final DownloadListener downloadListener) {
        String dirPath;
        String str3;
        try {
            File file = new File(str2);
            if (!file.mkdirs()) {
                file.createNewFile();
            }
            dirPath = file.getAbsolutePath();
            str3 = null;
        } catch (IOException e) {
            Intrinsics.c(context, "context");
            Intrinsics.c("创建pdf文件失败", "msg");
            AppUtils.show(new DebugToast(context, "创建pdf文件失败"));
            e.printStackTrace();
            return;
        }
        try {
            // The extension comes from the URL path only, so a query string is ignored: path
            // "/docs/report.pdf" gives "pdf".
            String url = new URL(str).getPath();
            str3 = url.substring(url.lastIndexOf(".") + 1);
        } catch (Exception unused) {
            Logger2.error("获取文件拓展名失败，url = " + str);
        }
        String fileName;
        if (!TextUtils.isEmpty(str3)) {
            // The name is the current thread's running time in milliseconds plus the extension,
            // e.g. "1234.pdf".
            fileName = SystemClock.currentThreadTimeMillis() + "." + str3;
        } else {
            // The fallback takes everything after the last "/" of the whole URL, query included.
            fileName = str.substring(str.lastIndexOf("/") + 1);
        }
        final File file2 = new File(dirPath, fileName);
        Request.Builder builder = new Request.Builder();
        builder.url(str);
        Call newCall = client.newCall(builder.build());
        ((RealCall) newCall).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body;
                if (body == null) {
                    downloadListener.onFailed();
                    return;
                }
                byte[] bArr = new byte[2048];
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;
                try {
                    inputStream = body.source().inputStream();
                    long contentLength = response.body.contentLength();
                    fileOutputStream = new FileOutputStream(file2);
                    long j2 = 0;
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                        j2 += read;
                        // Percentage of contentLength received so far, e.g. 1024 of 4096 bytes
                        // gives 25.
                        downloadListener.onProgress((int) (j2 * 1.0f / contentLength * 100.0f));
                    }
                    fileOutputStream.flush();
                    // An exception thrown by onSuccess is caught below too, and onFailed then
                    // follows it.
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
            public void onFailure(Call call, IOException iOException) {
                iOException.printStackTrace();
                downloadListener.onFailed();
            }
        });
    }

    /**
     * POSTs the JSON as a UTF-8 body with the given headers; the reply goes to callback.
     */
    public static void postJson(Map<String, String> map, JSONObject jSONObject, String str, Callback callback) {
        Logger2.info("post请求，url = " + str);
        RequestBody create = RequestBody.create(JSON, jSONObject.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(str);
        builder.headers(Headers.of(map));
        builder.method("POST", create);
        ((RealCall) client.newCall(builder.build())).enqueue(callback);
    }

    public static void request(String str, Map<String, String> map, JSONObject jSONObject, String str2, int i2, Callback callback) {
        if (client == null) {
            throw new NullPointerException();
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder(client);
        clientBuilder.a(i2, TimeUnit.SECONDS);
        new OkHttpClient(clientBuilder);
        // Only the exact string "GET" takes this branch; any other method, "get" included, is sent
        // as a JSON POST.
        if ("GET".equals(str)) {
            Logger2.info("get请求，url = " + str2 + ", header = " + map.toString() + ", data = " + jSONObject.toString());
            HashMap<String, String> map2 = (HashMap<String, String>) JsonUtils.toMap(jSONObject);
            HttpUrl httpUrl = null;
            try {
                httpUrl = HttpUrl.c(str2);
            } catch (IllegalArgumentException unused) {
                // an unusable url is reported below
            }
            if (httpUrl == null) {
                Logger2.error("url is illegal!!!");
                return;
            }
            HttpUrl.Builder newBuilder = httpUrl.newBuilder();
            // On GET the JSON fields become query parameters instead of a body.
            for (String str3 : map2.keySet()) {
                newBuilder.a(str3, map2.get(str3));
            }
            HttpUrl build2 = newBuilder.build();
            Request.Builder builder2 = new Request.Builder();
            builder2.url(build2);
            builder2.headers(Headers.of(map));
            builder2.method("GET", null);
            Request build3 = builder2.build();
            ((RealCall) client.newCall(build3)).enqueue(callback);
            return;
        }
        postJson(map, jSONObject, str2, callback);
    }

    public static void uploadFile(Context context, String str, Map<String, String> map, RequestBody requestBody, Callback callback) {
        Logger2.info("upload url = " + str);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(str);
            builder.headers(Headers.of(map));
            builder.method("POST", requestBody);
            ((RealCall) client.newCall(builder.build())).enqueue(callback);
        } catch (Exception e) {
            Logger2.error("上传照片失败，e.message = " + e.getMessage() + ", e = " + e);
            e.printStackTrace();
            // A request that cannot be built is reported through onFailure with a null Call,
            // before the toast is shown.
            callback.onFailure(null, new IOException(e.getMessage()));
            String stringPlus = "请求失败：" + e.getMessage();
            Intrinsics.c(context, "context");
            Intrinsics.c(stringPlus, "msg");
            AppUtils.show(new DebugToast(context, stringPlus));
        }
    }
}
