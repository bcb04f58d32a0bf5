/*
 * Stores each installed manifest as Gson JSON beside the columns used to find it, and rebuilds
 * manifests from that JSON on every query. Writes go through insert and the two deletes. Every
 * query goes through one private helper that returns rows newest install first, and
 * LocalDataSource and Cleaner take the first row as the current one.
 */
package com.ixmeto.offlinemodule.internal.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.ixmeto.offlinemodule.internal.data.model.MppManifest

/**
 * Installed module records, one row per (moduleId, env, md5), the whole manifest kept as JSON.
 */
class MppManifestDao(private val helper: SQLiteOpenHelper) {

    companion object {
        private const val TABLE = "mpp_manifest"
        private const val COLUMN_MODULE_ID = "module_id"
        private const val COLUMN_ENV = "env"
        private const val COLUMN_VERSION = "version"
        private const val COLUMN_MD5 = "md5"
        private const val COLUMN_CONTENT = "content"
        private const val COLUMN_INSTALL_TIME = "install_time"

        /**
         * The UNIQUE triple makes a re-install of the same package replace its row instead of
         * adding a second one. version is the only nullable column.
         */
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_MODULE_ID TEXT NOT NULL, " +
                "$COLUMN_ENV TEXT NOT NULL, " +
                "$COLUMN_VERSION TEXT, " +
                "$COLUMN_MD5 TEXT NOT NULL, " +
                "$COLUMN_CONTENT TEXT NOT NULL, " +
                "$COLUMN_INSTALL_TIME INTEGER NOT NULL, " +
                "UNIQUE($COLUMN_MODULE_ID, $COLUMN_ENV, $COLUMN_MD5))"

        /** Newest install first. */
        private const val ORDER = "$COLUMN_INSTALL_TIME DESC, id DESC"
    }

    private val gson = Gson()

    fun insert(mppManifest: MppManifest) {
        val values = ContentValues()
        values.put(COLUMN_MODULE_ID, mppManifest.moduleId)
        values.put(COLUMN_ENV, mppManifest.env)
        values.put(COLUMN_VERSION, mppManifest.version)
        // A null md5 is stored as empty text to satisfy NOT NULL, so all such manifests of one
        // module and env share a single row.
        values.put(COLUMN_MD5, mppManifest.md5 ?: "")
        // The whole manifest goes into the JSON, including md5, resourceMap and ruleMap; the other
        // columns exist only for lookup.
        values.put(COLUMN_CONTENT, gson.toJson(mppManifest))
        // The install time is set here, so CONFLICT_REPLACE also moves a re-installed package to
        // the front of the newest-first order.
        values.put(COLUMN_INSTALL_TIME, System.currentTimeMillis())
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun queryByMd5(moduleId: String, env: String, md5: String): List<MppManifest> {
        // Arguments are bound as selection parameters, not concatenated into the SQL.
        return query("$COLUMN_MODULE_ID = ? AND $COLUMN_ENV = ? AND $COLUMN_MD5 = ?", arrayOf(moduleId, env, md5))
    }

    fun queryByModule(moduleId: String, env: String): List<MppManifest> {
        return query("$COLUMN_MODULE_ID = ? AND $COLUMN_ENV = ?", arrayOf(moduleId, env))
    }

    fun queryByVersion(moduleId: String, env: String, version: String): List<MppManifest> {
        return query("$COLUMN_MODULE_ID = ? AND $COLUMN_ENV = ? AND $COLUMN_VERSION = ?", arrayOf(moduleId, env, version))
    }

    fun queryByModuleId(moduleId: String): List<MppManifest> {
        return query("$COLUMN_MODULE_ID = ?", arrayOf(moduleId))
    }

    fun queryAll(): List<MppManifest> {
        return query(null, null)
    }

    /**
     * Returns the number of rows removed, 0 when none match.
     */
    fun delete(moduleId: String, env: String, md5: String): Int {
        return helper.writableDatabase.delete(
            TABLE, "$COLUMN_MODULE_ID = ? AND $COLUMN_ENV = ? AND $COLUMN_MD5 = ?", arrayOf(moduleId, env, md5)
        )
    }

    fun deleteByModuleId(moduleId: String): Int {
        return helper.writableDatabase.delete(TABLE, "$COLUMN_MODULE_ID = ?", arrayOf(moduleId))
    }

    private fun query(selection: String?, selectionArgs: Array<String>?): List<MppManifest> {
        val result = mutableListOf<MppManifest>()
        // Only the JSON column is read. ORDER sorts by install time and then by id, so two
        // installs in the same millisecond still come back newest first.
        val cursor: Cursor = helper.readableDatabase.query(
            TABLE, arrayOf(COLUMN_CONTENT), selection, selectionArgs, null, null, ORDER
        )
        cursor.use {
            while (it.moveToNext()) {
                // Gson returns null for a stored JSON null, and such rows are skipped.
                gson.fromJson(it.getString(0), MppManifest::class.java)?.let { manifest -> result.add(manifest) }
            }
        }
        return result
    }
}
