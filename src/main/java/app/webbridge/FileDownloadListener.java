/*
 * Receives the outcome of a file download and turns it into a result for the web page. A non-empty
 * saved path becomes a success carrying it under "path", and anything else becomes a failure. The
 * progress dialog is closed either way, and progress updates are moved to the main thread.
 */
package app.webbridge;

import android.os.Handler;
import android.os.Looper;

import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import f.j.e.dialog.ProgressDialog;
import app.common.HttpHelper;

import java.util.HashMap;
import java.util.Map;

// 实现下载回调接口的类
public final class FileDownloadListener implements HttpHelper.DownloadListener {
    public final ResultCallback<BaseResult<Object>> callback;
    public final ProgressDialog loadingDialog;

    public FileDownloadListener(ResultCallback<BaseResult<Object>> callback, ProgressDialog loadingDialog) {
        this.callback = callback;
        this.loadingDialog = loadingDialog;
    }
    // 实现回调接口的success方法
    @Override
    public void onSuccess(String filePath) {
        loadingDialog.dismiss();
        // A null or empty path counts as a failed download and is reported with code -1, the same
        // as onFailed.
        if (filePath == null || filePath.length() == 0) {
            callback.onResult(new BaseResult<>(null, "fail", -1, "下载失败，请重试"));
            return;
        }
        Map<String, Object> resultMap = new HashMap<>();

        resultMap.put("path", filePath);//文件磁盘保存地址
        callback.onResult((new BaseResult(resultMap, "success", 0, "成功")));
    }

    @Override
    public void onFailed() {
        callback.onResult(new BaseResult<>(null, "fail", -1, "下载失败，请重试"));
        loadingDialog.dismiss();
    }

    /**
     * A main-looper Handler is built on each call, so the dialog is only touched on the UI thread,
     * whatever thread reports progress.
     */
    @Override
    public void onProgress(int progress) {
        // 进度更新切换到主线程
        new Handler(Looper.getMainLooper()).post(() -> ProgressDialog.updateProgress(loadingDialog, progress));
    }

}
