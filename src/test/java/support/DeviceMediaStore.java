/*
 * Stands in for the media content provider under MediaStore.AUTHORITY. Rows live in a list and a
 * row's id is its 1-based position, so insert, update, query, openFile and delete all find rows by
 * index. insert copies the values, adds the file path and the collection URI, and registers stream
 * suppliers on the shadow content resolver. Streams on the new URI therefore read and write that
 * file directly. Setting full makes openFile open /dev/full, where writes fail for lack of space.
 */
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
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * The "media" authority (Android's MediaProvider), which Robolectric leaves out: an insert makes a
 * row (its collection under "collection") whose _data file the row's streams and openFile use;
 * update merges values, query answers the row, delete empties it. When full, writes to rows fail
 * as on a full disk.
 */
public final class DeviceMediaStore extends ContentProvider {
    /**
     * Rows are never removed, only emptied by delete, so every id keeps pointing to the same slot.
     */
    public final List<ContentValues> rows = new CopyOnWriteArrayList<>();
    public boolean full;

    public static DeviceMediaStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registers the provider under the media authority, so resolver calls on MediaStore URIs
        // reach it.
        return Robolectric.buildContentProvider(DeviceMediaStore.class).create(info).get();
    }

    /** The rows inserted into collection, e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI. */
    public List<ContentValues> rowsOf(Uri collection) {
        // Compares the collection URI's string with the value that insert stored under
        // "collection".
        return rows.stream().filter(row -> collection.toString().equals(row.get("collection"))).collect(Collectors.toList());
    }

    /**
     * Turns a checked exception from opening a file stream into an unchecked one, as the stream
     * suppliers cannot throw checked exceptions.
     */
    private static <T> T open(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Uri insert(Uri collection, ContentValues values) {
        // The file name and the id both come from the list size; the third insert gets file
        // "media-3" and URI ".../3". The method is synchronized so that two inserts can't take the
        // same number.
        File file = new File(getContext().getCacheDir(), "media-" + (rows.size() + 1));
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put("collection", collection.toString());
        rows.add(row);
        Uri uri = ContentUris.withAppendedId(collection, rows.size());
        // Streams go to the file directly.
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        // The resolver returns these streams for openOutputStream and openInputStream on the new
        // URI, so the data goes to the file without passing through openFile.
        resolver.registerOutputStreamSupplier(uri, () -> open(() -> new FileOutputStream(file)));
        resolver.registerInputStreamSupplier(uri, () -> open(() -> new FileInputStream(file)));
        return uri;
    }

    private ContentValues row(Uri uri) {
        // The id minus one is the list index, so an id that was never inserted throws
        // IndexOutOfBoundsException.
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Merges the new values into the row's own stored values and always reports one row
        // changed; the selection is ignored.
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        ContentValues row = row(uri);
        // The columns are the row's own keys and there is a single row; projection, selection and
        // order are ignored. A deleted row gives a cursor with no columns.
        MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
        MatrixCursor.RowBuilder values = cursor.newRow();
        row.keySet().forEach(key -> values.add(row.get(key)));
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // When full, every mode opens /dev/full instead of the row's file.
        return ParcelFileDescriptor.open(new File(full ? "/dev/full" : row(uri).getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Empties the row instead of removing it, so later ids keep their positions.
        rows.set((int) ContentUris.parseId(uri) - 1, new ContentValues());
        return 1;
    }
}
