package support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The "media" authority Android's MediaProvider serves and Robolectric leaves out: each insert
 * makes a row of its collection with a file (its _data) that openFile reads and writes; update
 * merges values, query answers the row. Streams of a row read and write its file.
 */
public final class DeviceMediaStore extends ContentProvider {

    public static final class Row {
        public final Uri collection;
        public final Uri uri;
        public final ContentValues values;
        public final File file;

        Row(Uri collection, Uri uri, ContentValues values, File file) {
            this.collection = collection;
            this.uri = uri;
            this.values = values;
            this.file = file;
        }
    }

    public final List<Row> rows = new CopyOnWriteArrayList<>();
    private File dir;

    public static DeviceMediaStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(DeviceMediaStore.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        dir = new File(getContext().getCacheDir(), "media-store");
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        File file = new File(dir, String.valueOf(id));
        ContentValues copy = new ContentValues(values);
        copy.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Row row = new Row(uri, ContentUris.withAppendedId(uri, id), copy, file);
        rows.add(row);
        // Streams go straight to the file: closing a ParcelFileDescriptor needs java.io opened to
        // Robolectric, which the test JVM does not do.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row.uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row.uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return row.uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Row row = row(uri);
        if (row == null) {
            return 0;
        }
        row.values.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Row row = row(uri);
        if (row == null) {
            return null;
        }
        String[] columns = row.values.keySet().toArray(new String[0]);
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.values.get(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Row row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Row row = row(uri);
        return row == null ? null : row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(row(uri)) ? 1 : 0;
    }

    public Row row(Uri uri) {
        for (Row row : rows) {
            if (row.uri.equals(uri)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of one collection, e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI. */
    public List<Row> rowsOf(Uri collection) {
        List<Row> found = new CopyOnWriteArrayList<>();
        for (Row row : rows) {
            if (row.collection.equals(collection)) {
                found.add(row);
            }
        }
        return found;
    }
}
