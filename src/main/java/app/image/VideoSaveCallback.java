/*
 * Receives download events from HttpHelper and, once a file is downloaded, copies it into the
 * shared Movies/<app name> folder as a new mp4 and reports the outcome to the callback. Progress
 * updates are posted to the main looper to move the dialog. From Android Q on, the copy goes
 * through a pending MediaStore entry that is published after the copy, and the downloaded file is
 * then deleted; before Q it is written straight to external storage and handed to the media
 * scanner. Both onFailed and onSuccess dismiss the progress dialog.
 */
package app.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.ixmeto.image.entity.FileInfo;
import com.ixmeto.library.entity.BaseResult;

import app.share.media.ImageSaver;
import app.callback.ResultCallback;
import app.common.HttpHelper;
import f.j.e.dialog.ProgressDialog;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 视频下载回调：下载完成后将视频保存到系统媒体库
 */
public final class VideoSaveCallback implements HttpHelper.DownloadListener {
    public final ResultCallback<BaseResult<Unit>> callback;
    public final ProgressDialog dialog;
    public final ImageApi api;

    public VideoSaveCallback(ResultCallback<BaseResult<Unit>> callback, ProgressDialog dialog, ImageApi api) {
        super();
        this.callback = callback;
        this.dialog = dialog;
        this.api = api;
    }

    @Override
    public void onFailed() {
        // Download failure reports code -1 first and then dismisses the dialog.
        this.callback.onResult(new BaseResult<>(null, "fail", -1, "下载失败，请重试"));
        this.dialog.dismiss();
    }

    @Override
    public void onProgress(int progress) {
        ProgressDialog dialog = this.dialog;
        // The post runs the update on the UI thread whichever thread called onProgress; the dialog
        // and the progress value are captured into the lambda.
        new Handler(Looper.getMainLooper()).post(() -> ProgressDialog.updateProgress(dialog, progress));
    }

    @Override
    public void onSuccess(String file) throws FileNotFoundException {
        // The dialog closes before any storage work, so the copy below runs with no progress
        // shown.
        this.dialog.dismiss();
        boolean empty;
        if (file != null && file.length() != 0) {
            empty = false;
        } else {
            empty = true;
        }

        // A null or empty path is treated as a failed download with the same message as onFailed.
        if (empty) {
            this.callback.onResult(new BaseResult<>(null, "fail", -1, "下载失败，请重试"));
        } else {
            Context context = this.api.getHostActivity();
            File originFile = new File(file);
            String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            // The display name is the current time in milliseconds, so 1234567 gives 1234567.mp4;
            // date_added below is stored in seconds while datetaken is in milliseconds.
            String displayName = System.currentTimeMillis() + ".mp4";
            ContentValues values = new ContentValues();
            values.put("_display_name", displayName);
            values.put("mime_type", "video/mp4");
            values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("relative_path", "Movies/" + appName);
                // is_pending keeps the new entry hidden from other apps while its bytes are still
                // being written.
                values.put("is_pending", Boolean.valueOf(true));
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    // Opens the new entry for writing; a null descriptor skips the copy.
                    ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
                    Object copyResult;
                    if (descriptor == null) {
                        copyResult = null;
                    } else {
                        try {
                            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                            if (fileDescriptor == null) {
                                copyResult = null;
                            } else {
                                FileOutputStream outStream = new FileOutputStream(fileDescriptor);
                                FileInputStream inStream = new FileInputStream(originFile);
                                try {
                                    // Copies in 8 KB chunks; the input closes in finally, and any
                                    // throwable from this block is kept as copyResult instead of
                                    // propagating.
                                    ByteStreamsKt.copyTo(inStream, outStream, 8 * 1024);
                                } finally {
                                    inStream.close();
                                }
                                outStream.close();
                                copyResult = Unit.INSTANCE;
                            }
                        } catch (Throwable e) {
                            copyResult = e;
                        }
                        // The descriptor is closed whether or not the copy threw.
                        CloseableKt.closeFinally(descriptor, null);
                    }

                    if (!(copyResult instanceof Throwable)) {
                        // After a copy the downloaded file is deleted and is_pending is set to
                        // false, which publishes the entry.
                        originFile.delete();
                        values.clear();
                        values.put("is_pending", Boolean.valueOf(false));
                        context.getContentResolver().update(uri, values, null, null);
                        // The stored path is read from the _data column; without a cursor the
                        // content URI's path is used, and null becomes an empty string.
                        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                        String path;
                        if (cursor == null) {
                            path = uri.getPath();
                        } else {
                            cursor.moveToFirst();
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                            cursor.close();
                        }

                        String filePath = path == null ? "" : path;
                        new FileInfo(displayName, filePath);
                    } else {
                        // A failed copy removes the hidden entry and is reported as a failure.
                        context.getContentResolver().delete(uri, null, null);
                        this.callback.onResult(new BaseResult<>(null, "fail", -1, "保存失败"));
                        return;
                    }
                }
            } else {
                // Before Q the file goes to <external storage>/Movies/<app name>, creating any
                // missing folders first.
                String storageRoot = Environment.getExternalStorageDirectory().toString();
                String relativePath = "Movies/" + appName;
                File directory = new File(storageRoot, relativePath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                File target = new File(directory, displayName);
                try {
                    FileOutputStream outStream = new FileOutputStream(target);

                    try {
                        FileInputStream inStream = new FileInputStream(originFile);
                        try {
                            ByteStreamsKt.copyTo(inStream, outStream, 8 * 1024);
                        } finally {
                            inStream.close();
                        }
                    } catch (Throwable e) {
                        // closeFinally closes the output with the error attached as suppressed,
                        // then the rethrow reaches the outer catch, which reports a save failure.
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(outStream, e);
                        }
                    }

                    CloseableKt.closeFinally(outStream, null);
                    Uri uri = Uri.fromFile(target);
                    // Both a scan broadcast and MediaScannerConnection.scanFile are issued so the
                    // new video gets indexed.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{"video/mp4"}, ImageSaver::onScanCompleted);
                    new FileInfo(displayName, target.getAbsolutePath());
                } catch (Throwable error) {
                    error.printStackTrace();
                    this.callback.onResult(new BaseResult<>(null, "fail", -1, "保存失败"));
                    return;
                }
            }

            // Reached when the path was non-empty and the storage branch did not fail.
            this.callback.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "成功"));
        }
    }


}
