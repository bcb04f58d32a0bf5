/*
 * Writes a bitmap as a full-quality JPEG into the shared Pictures/<app label> folder and returns
 * the resulting file path. On Android Q and later, the image goes through MediaStore as a pending
 * entry that is published after the write. On older versions it is written directly to external
 * storage and handed to the media scanner. In both cases getPathFromUri turns the resulting Uri
 * back into a path. The bitmap is recycled after compressing, so callers must not use it again.
 */
package app.share.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class ImageSaver {
    public static final String saveBitmap(Context context, Bitmap bitmap) {
        try {
            // The app's visible label names the subfolder, so every saved image lands under
            // Pictures/<label>.
            String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            // Used only by the pre-Q branch; the MediaStore branch sets no file name.
            String fileName = System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("mime_type", "image/jpeg");
                contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                // date_added is stored in seconds while datetaken is in milliseconds, hence the
                // division by 1000.
                contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                contentValues.put("relative_path", "Pictures/" + label);
                // Kept pending while the bytes are written, and set back to false by the update
                // after the stream is closed.
                contentValues.put("is_pending", Boolean.TRUE);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri == null) {
                    // A failed insert yields an empty path, which ShareImageTask wraps in a File
                    // with an empty name.
                    return "";
                }
                OutputStream stream = context.getContentResolver().openOutputStream(uri);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // Recycling here invalidates the caller's bitmap; it happens only after
                    // compress has returned.
                    bitmap.recycle();
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(stream, e);
                    }
                }
                CloseableKt.closeFinally(stream, null);
                contentValues.put("is_pending", Boolean.FALSE);
                context.getContentResolver().update(uri, contentValues, null, null);
                // Reads the new entry's _data column to get a filesystem path for the content Uri.
                return getPathFromUri(context, uri);
            }
            File dir = new File(Environment.getExternalStorageDirectory().toString(), "Pictures/" + label);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                bitmap.recycle();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(outputStream, e);
                }
            }
            CloseableKt.closeFinally(outputStream, null);
            Uri fileUri = Uri.fromFile(file);
            // Both the scan broadcast and MediaScannerConnection are used to get the file indexed;
            // no completion callback is passed.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return getPathFromUri(context, fileUri);
        } catch (Throwable thrown) {
            // Checked exceptions, such as one from opening the output stream, propagate with their
            // original type even though the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    public static final String getPathFromUri(Context context, Uri uri) {
        // When the resolver returns a cursor, the path comes from its _data column; with no
        // cursor, the Uri's own path is used instead, and a null in either case becomes an empty
        // string.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            // Only the first row is read, and the cursor is closed before the method returns.
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();
        }
        return path == null ? "" : path;
    }

    // Empty scan-completion handler.
    public static final void onScanCompleted(String path, Uri uri) {
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves as is; the RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
